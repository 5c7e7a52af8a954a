/**
 * Declares a SessionState subtype that adds no members of its own.
 */
public final class PlaceholderScreen extends SessionState {
}

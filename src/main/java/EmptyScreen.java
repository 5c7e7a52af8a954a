/**
 * Declares a Particle subtype that adds no fields or behavior of its own.
 */
public final class EmptyScreen extends Particle {
}

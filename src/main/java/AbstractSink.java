/**
 * Abstract base class that declares no members, so subclasses inherit nothing from it.
 */
public abstract class AbstractSink {
}

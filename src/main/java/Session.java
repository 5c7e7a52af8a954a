/**
 * Starts with seed from FixedMath.emptyValue(), a new Vec3 buffer, and handler and state null.
 */
public final class Session {
    public int seed;
    public Vec3 buffer;
    public Actor handler;
    public CellHasher state;

    public Session() {
        this.seed = FixedMath.emptyValue();
        this.buffer = new Vec3();
    }
}

/**
 * A data holder with no behaviour; createdAt starts as FixedMath.emptyValue().
 */
public final class Profile {
    public PhysicsBody owner;
    public int createdAt = FixedMath.emptyValue();
    public Footprint store;
    public Vec3 records = new Vec3();
}

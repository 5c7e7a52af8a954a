/**
 * A mutable session record; copyFrom copies every field of another instance, passing the Actor's
 * depth and position and the Vec3 into this instance's own objects rather than sharing them.
 */
public class SessionState {

    public Actor buffer;
    public int count;
    public byte mode;
    public int position;
    public boolean dirty;
    public byte status;
    public int limit;
    public int offset;
    public Vec3 extra;

    public SessionState() {
        // limit and offset start from FixedMath's normalised zero, count and position from its
        // empty value.
        limit = FixedMath.normalizeValue(FixedMath.zero());
        offset = FixedMath.normalizeValue(FixedMath.zero());
        buffer = new Actor(18);
        count = FixedMath.emptyValue();
        position = FixedMath.emptyValue();
        extra = new Vec3();
    }

    public final void copyFrom(SessionState other) {
        dirty = other.dirty;
        limit = other.limit;
        offset = other.offset;
        status = other.status;
        mode = other.mode;
        count = other.count;
        position = other.position;
        buffer.setDepth(other.buffer.getDepth());
        buffer.setCurrentPosition(other.buffer.offsetX, other.buffer.sizeY, other.buffer.offsetY);
        extra.set(other.extra);
    }

    public static SessionState[] newArray(int count) {
        SessionState[] array = new SessionState[count];
        // Each slot gets its own new instance; count 0 yields an empty array.
        for (int i = 0; i < count; i++) {
            array[i] = new SessionState();
        }
        return array;
    }
}

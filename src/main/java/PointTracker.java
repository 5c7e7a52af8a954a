/**
 * Records the last point minus 3 on each axis and flags whether the latest update moved it.
 */
public final class PointTracker {
    public short lastX;
    public short lastY;
    public boolean enabled = true;
    public boolean changed;
    public boolean dirty;
    public int slot;

    public PointTracker(int slot) {
        this.slot = slot;
    }

    public final void update(short x, short y) {
        short nx = (short) (x - 3);
        short ny = (short) (y - 3);
        // true XOR equality is the negation; for example, update(10, 20) stores (7, 17), and a
        // repeat call gives changed false.
        this.changed = true ^ (this.lastX == nx && this.lastY == ny);
        if (this.changed) {
            this.lastX = nx;
            this.lastY = ny;
        }
    }
}

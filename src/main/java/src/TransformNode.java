/**
 * Base class for nodes that report a position or box to a parent component. values holds three
 * groups of four ints: base values in 0..3, offsets in 4..7 that are added when mode is nonzero,
 * and in 8..11 the copy last reported. refresh sends a one-time notice after each attach or mode
 * change, then reports again whenever the base values differ from that copy, and clean saves the
 * new copy.
 */
public abstract class TransformNode extends GameComponent {
    public int index;
    public int[] values = new int[12];
    public GameComponent parent;
    public byte mode;
    public byte dirtyState;
    public byte initState;

    public abstract void onMessage(int dt, int msg);

    public final void attach(GameComponent parent, int index) {
        this.parent = parent;
        this.index = index;
        // Clearing both states makes the next refresh send the first notice and a full report.
        this.initState = (byte) 0;
        this.dirtyState = (byte) 0;
    }

    public final void reattach(GameComponent newParent) {
        attach(newParent, this.index);
    }

    public void load(StreamReader in) {
        // Stream order is parent object, then index, then the enabled flag.
        this.parent = GameComponent.cast(in.readObject((byte) -1, true, false));
        this.index = in.readIntValue();
        setEnabled(in.readBoolean());
    }

    public final void refresh() {
        if (this.parent != null) {
            // The first refresh after attach or setEnabled calls handleEvent with false, and
            // reports of changes pass true.
            if (this.initState == (byte) 0) {
                notifyParent();
                this.initState = (byte) 1;
            }
            if (isDirty()) {
                this.parent.handleEvent(this.index, true, this);
                clean();
            }
        }
    }

    public final void setIndex(int i) {
        attach(this.parent, i);
    }

    public final void notifyParent() {
        this.parent.handleEvent(this.index, false, this);
    }

    // values[8..11] hold the last reported copy of values[0..3]
    public final boolean isDirty() {
        // A dirtyState of 0, as after attach or invalidate, forces a report whatever the values
        // are.
        if (this.dirtyState == (byte) 0) {
            return true;
        }
        for (int i = 0; i < 4; i++) {
            if (this.values[8 + i] != this.values[i]) {
                return true;
            }
        }
        return false;
    }

    public final void clean() {
        // Only slots 0..3 are compared and saved, so changing offsets alone does not make the node
        // dirty.
        copyRange(8, 0);
        this.dirtyState = (byte) 1;
    }

    public final void invalidate() {
        this.dirtyState = (byte) 0;
    }

    public final void setEnabled(boolean enabled) {
        boolean current;
        // Enabled maps to mode 0 and disabled to mode 1. For example, setEnabled(false) on mode 0
        // gives mode 1, and the getters then add the offsets. A real change also resets initState,
        // so the parent is notified again.
        if (this.mode == (byte) 0) {
            current = true;
        } else {
            current = false;
        }
        if (enabled != current) {
            byte b2 = current ? (byte) 1 : (byte) 0;
            this.mode = b2;
            this.initState = (byte) 0;
        }
    }

    public final void copyRange(int dst, int src) {
        for (int i = 0; i < 4; i++) {
            this.values[dst + i] = this.values[src + i];
        }
    }

    public final int getIntX() {
        int[] b = this.values;
        if (this.mode != 0) {
            return b[0] + b[4];
        }
        return b[0];
    }

    public final short getX() {
        int[] b = this.values;
        if (this.mode != 0) {
            // The sum is cut to 16 bits, so 30000 + 5000 becomes -30536.
            return (short) (b[0] + b[4]);
        }
        return (short) b[0];
    }

    public final short getY() {
        int[] b = this.values;
        if (this.mode != 0) {
            return (short) (b[1] + b[5]);
        }
        return (short) b[1];
    }

    public final boolean isXOdd() {
        // Tests the full int sum, not the short value from getX.
        return (getIntX() & 1) != 0;
    }

    public final void setOffset(short x, short y) {
        this.values[4] = x;
        this.values[5] = y;
    }

    public final void setOffsetAndSize(short x, short y, short w, short h) {
        int[] b = this.values;
        b[4] = x;
        b[5] = y;
        b[6] = w;
        b[7] = h;
    }

    public final void setFlip(boolean flip) {
        // Sets only the x offset: 1 when flipped, 0 otherwise.
        this.values[4] = flip ? 1 : 0;
    }

    public final void copyValuesTo(int[] dst, int count) {
        for (int i = 0; i < count; i++) {
            dst[i] = this.values[i];
            // Offsets are read from slot 4 + i, so counts up to 4 pair each base value with its
            // own offset.
            if (this.mode != 0) {
                dst[i] = dst[i] + this.values[4 + i];
            }
        }
    }

    public final void setOffsets(int[] src, int count) {
        for (int i = 0; i < count; i++) {
            this.values[4 + i] = src[i];
        }
    }

    public final void setFromArray(short[] src) {
        int[] b = this.values;
        // The three colour parts go into offset slots 4, 5 and 6, which toShortArray adds to base
        // slots 0..2.
        b[4] = ColorUtil.getR(src);
        b[5] = ColorUtil.getG(src);
        b[6] = ColorUtil.getB(src);
    }

    public final short[] toShortArray() {
        int[] b = this.values;
        short[] result = ColorUtil.newColor();
        if (this.mode != 0) {
            // Each sum is cut to a byte before conversion, so 200 + 100 = 300 becomes (byte) 44.
            ColorUtil.setR(Crc32.unsignedByte((byte) (b[0] + b[4])), result);
            ColorUtil.setG(Crc32.unsignedByte((byte) (b[1] + b[5])), result);
            ColorUtil.setB(Crc32.unsignedByte((byte) (b[2] + b[6])), result);
        } else {
            ColorUtil.setR(Crc32.unsignedByte((byte) b[0]), result);
            ColorUtil.setG(Crc32.unsignedByte((byte) b[1]), result);
            ColorUtil.setB(Crc32.unsignedByte((byte) b[2]), result);
        }
        return result;
    }

    public final short[] getBoundsVec() {
        int[] b = this.values;
        if (this.mode != 0) {
            // Each side is its base slot plus its offset, cut to a short; in mode 0 the base slots
            // are used alone.
            return Rect.makeRect((short) (b[0] + b[4]), (short) (b[1] + b[5]), (short) (b[2] + b[6]), (short) (b[3] + b[7]));
        }
        return Rect.makeRect((short) b[0], (short) b[1], (short) b[2], (short) b[3]);
    }
}

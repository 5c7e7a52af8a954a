/**
 * Resumable reader that fills an object table from a LevelLoader resource stream. state goes from
 * 0 (idle) to 1 (after finish or markLoaded), then to 2 or 3 from a leading flag, to 4 once a
 * header has sized values and pending, and to 6 when all values are read. resume seeks to the
 * reader's offset only from state 1, then runs load. Each value is a back-reference into child
 * readers' values or this reader's pending table, or a fresh object built by ObjectReader through
 * the typed read methods.
 */
public final class StreamReader {
    /**
     * Controls whether finish and resume ask for a garbage collection; it is set to true when the
     * class loads.
     */
    public static boolean gcEnabled;
    public byte state = 0;
    public int count;
    public int childCount;
    public int loadedCount;
    public int position;
    public int childLimit;
    public int valueIndex;
    public Object[] values;
    public Object[] pending;
    public StreamReader[] children;
    public LevelLoader owner;
    public short flags;
    public ResourceStreamReader input;

    static {
        FixedMath.emptyValue();
        gcEnabled = true;
    }

    public final int readCompressedInt() {
        return FixedMath.fromFixed(this.readInt());
    }

    /**
     * Must run before setChild, which indexes the array allocated here.
     */
    public final void setCount(int limit) {
        this.childLimit = limit;
        this.children = new StreamReader[this.childLimit];
    }

    public final void setChild(int index, StreamReader child) {
        this.children[index] = child;
    }

    public final void finish(boolean queued) {
        if (gcEnabled) {
            Runtime.getRuntime().gc();
        }

        // A queued reader is marked loaded and appended to the shared queue for PacketQueue.drain.
        // Otherwise it is marked loaded and read at once.
        if (queued) {
            PacketQueue.readQueue(this, GameState2.instance().queue);
        } else {
            this.state = (byte) 1;
            this.resume();
        }

    }

    public final void closeBlock() {
        // A reader still mid-load is only removed from the queue and keeps its values; otherwise
        // its values are dropped. Either way it returns to state 0.
        if (this.isPending()) {
            PacketQueue.writeQueue(this, GameState2.instance().queue);
            this.state = (byte) 0;
        } else {
            this.values = null;
            this.state = (byte) 0;
        }

    }

    public final boolean isDone() {
        return this.state == 6;
    }

    public final boolean isPending() {
        // States 1 to 5 count as pending.
        return this.state != 6 && this.state != 0;
    }

    public static boolean isSupported() {
        return true;
    }

    public final Object getObject(int index) {
        // Index -1 means the next sequential value: valueIndex is used and then advanced.
        if (index == -1) {
            index = this.valueIndex++;
        }

        return this.values[index];
    }

    public final int getInt(int index) {
        return ((Integer) this.getObject(index)).intValue();
    }

    public final Object readObject(byte type, boolean readType, boolean nested) {
        return this.readValue(type, readType, nested);
    }

    private byte readByte() {
        return this.input.readByte();
    }

    private int readInt() {
        return this.input.readInt();
    }

    public final boolean readBoolean() {
        Watchdog.tick();
        return this.checkBoolean();
    }

    private boolean checkBoolean() {
        Watchdog.tick();
        return this.readByte() != 0;
    }

    // Variable-length value: 7, 14 or 16 bits, the low bit of each byte marks a following byte.
    private short readShort() {
        // Example: bytes 3 and 4 give 1 from the first byte (3 >> 1, with the low bit set). The
        // second byte's upper seven bits, 2, are placed at bit 7, for 257. The signed shift
        // sign-extends, so the single byte 0xFE gives -1.
        byte first = this.readSignedByte();
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte second = this.readSignedByte();
            // Bit 0 of the second byte, its continuation flag, lands on bit 6 and is cleared by
            // ~0x7f.
            value = second << 6 & ~0x7f | value & 0x7f;
            if ((second & 1) != 0) {
                value = this.readSignedByte() << 13 & ~0x3fff | value & 0x3fff;
            }
        }

        return (short) value;
    }

    public final byte readSignedByte() {
        Watchdog.tick();
        return this.readByteRaw();
    }

    private byte readByteRaw() {
        Watchdog.tick();
        return this.readByte();
    }

    public final short readShortValue() {
        Watchdog.tick();
        return this.readShortRaw();
    }

    private short readShortRaw() {
        Watchdog.tick();
        return this.readShort();
    }

    public final int readIntValue() {
        Watchdog.tick();
        return this.readIntRaw();
    }

    private int readIntRaw() {
        Watchdog.tick();
        return this.readInt();
    }

    public final byte[] readBytes(int length) {
        Watchdog.tick();
        return this.readByteBlock(length);
    }

    public final short[] readShortArray(int length) {
        Watchdog.tick();
        return this.readShortBlock(length);
    }

    public final int[] readIntArray(int length) {
        Watchdog.tick();
        return this.readIntBlock(length);
    }

    private byte[] readByteBlock(int length) {
        ResourceStreamReader source = this.input;
        byte[] bytes = new byte[length];
        source.readInto(bytes, 0, length);
        return bytes;
    }

    private short[] readShortBlock(int length) {
        short[] result = new short[length];

        for (int i = 0; i < length; ++i) {
            result[i] = this.readShort();
        }

        return result;
    }

    private int[] readIntBlock(int length) {
        byte[] bytes = new byte[length * 4];
        this.input.readInto(bytes, 0, length * 4);
        int[] result = new int[length];
        int index = 0;

        for (int pos = 0; pos < length << 2; pos += 4) {
            // Big-endian: the first byte is most significant. Only the lower three bytes are
            // masked, because the first byte's sign-extension bits are shifted out past bit 31.
            result[index] = (bytes[pos + 1] & 0xff) << 16 | bytes[pos] << 24 | (bytes[pos + 2] & 0xff) << 8 | bytes[pos + 3] & 0xff;
            ++index;
        }

        return result;
    }

    public final void markLoaded() {
        this.state = 1;
    }

    /**
     * input is attached only for this call and cleared at its end, so the typed read methods have
     * a stream only while a load is running.
     */
    private void load(ResourceStreamReader source) {
        this.input = source;
        if (this.state == 1) {
            // A true flag selects state 2 and a false one selects state 3; only state 3 goes on to
            // read a header here.
            int next = this.readBoolean() ? 2 : 3;
            this.state = (byte) next;
        }

        int total = 0;
        if (this.state == 3) {
            // The header begins with a count of short values, which are read and thrown away.
            int skipCount = this.readIntValue();

            for (int i = 0; i < skipCount; ++i) {
                this.readShortValue();
            }

            // total sizes values and childCount, the part that other readers can reference. count
            // sizes pending, where fresh objects are recorded as they are read.
            total = this.readIntValue();
            this.allocate(total);
            this.count = this.readIntValue();
            this.pending = new Object[this.count];
            this.loadedCount = 0;
            this.position = 0;
            this.state = (byte) 4;
        }

        if (this.state == 4) {
            while (this.position < total) {
                this.values[this.position] = this.readObject((byte) 0, true, true);
                this.position++;
            }

            // Reaching state 6 rewinds valueIndex for getObject(-1) callers and releases pending.
            this.valueIndex = 0;
            this.pending = null;
            this.state = (byte) 6;
        }

        this.input = null;
    }

    public final void resume() {
        LevelLoader loader = this.owner;
        loader.ensureLoaded();
        ResourceStreamReader source = loader.tileSet;
        if (this.state == 1) {
            // Only a fresh start seeks; in other states load reads from the stream's current
            // position.
            source.seek(loader.offsets[this.flags]);
        }

        this.load(source);
        if (gcEnabled) {
            Runtime.getRuntime().gc();
        }

    }

    // 0 = new value, 1 = null, otherwise a reference into a child's or this reader's values.
    private Object readValue(byte type, boolean readType, boolean nested) {
        short ref = this.readShortValue();
        if (ref == 0) {
            return this.readFresh(type, readType);
        } else if (ref == 1) {
            return null;
        } else {
            // Example: with children whose childCount is 3 and 5, ref 9 gives index 7. That skips
            // the first child's 3 values and returns the second child's values[4]. Null children
            // are skipped. An index past all children falls through to pending, and an index past
            // count gives null.
            short index = (short) (ref - 2);
            int limit = this.childLimit;

            for (int i = 0; i < limit; ++i) {
                StreamReader child = this.children[i];
                if (child != null) {
                    if (index < child.childCount) {
                        return child.values[index];
                    }

                    index -= child.childCount;
                }
            }

            if (index < this.count) {
                return this.pending[index];
            } else {
                return null;
            }
        }
    }

    private Object readFresh(byte type, boolean readType) {
        if (readType) {
            type = this.readSignedByte();
        }

        // The slot is claimed before ObjectReader runs, so objects read inside this one get later
        // slots, and pending follows the order in which reads begin.
        int slot = this.loadedCount;
        this.loadedCount = slot + 1;
        Object[] target = this.pending;
        Object value = ObjectReader.readObject(this, type);
        target[slot] = value;
        return value;
    }

    private void allocate(int size) {
        this.childCount = size;
        this.values = new Object[size];
    }

    public final int readRaw(byte[] dest, int offset, int length) {
        return this.input.readInto(dest, offset, length);
    }
}

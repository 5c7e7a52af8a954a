/**
 * A fixed-size byte array with a shared cursor pos, written and read big-endian as bytes, shorts,
 * ints, booleans, fixed values and vectors. flags packs the payload size into its low 24 bits, a
 * two-bit mode into bits 24 and 25, a lock bit at 26 and a dirty bit at 27. writeByte sets the
 * lock only when a byte changes. writeTo and readInto reset pos, exchange the payload with a
 * ChunkStream and then clear the lock.
 */
public final class PacketBuffer {

    public PacketBuffer(int size) {

        // The mode constants OR to 0x5 << 24, so a new buffer starts with mode bits 01 and the
        // lock set; size 64 gives 0x05000040. size must fit in 24 bits.
        flags = (PRESERVE_AND_FREE_MODE | PRESERVE_AND_READ_MODE | size);
        data = new byte[size];

    }

    public final boolean isDirty() {

        return BitUtils.anyBitSet(flags, 1 << DIRTY_SHIFT);

    }

    @SuppressWarnings("unused")
    public final int totalSize() {

        return PACKET_OVERHEAD + payloadSize();

    }

    public final byte readByte() {

        return data[pos++];

    }

    public final void readInto(ChunkStream stream) {

        // setMode resets pos; the dirty flag goes out as an int ahead of the payload.
        setMode(MODE_READ_FROM_CHUNKSTREAM);

        stream.writeInt(BitUtils.toInt(isDirty()));
        stream.writeFrom(data, payloadSize());
        setLocked(false);

    }

    @SuppressWarnings("unused")
    public final void writeShort(short s) {

        writeByte((byte) ((s & 0xFF00) >> Byte.SIZE));
        writeByte((byte) (s & 0xFF));

    }

    @SuppressWarnings("unused")
    public final int readFixed() {

        return FixedMath.toRaw(readInt());

    }

    public final short readShort() {

        final byte high = readByte(), low = readByte();
        // Masking each byte removes the sign extension from byte promotion; bytes 0x12 and 0x34
        // give 0x1234.
        return (short) ((high << 8) & 0xFF00 | (low & 0xFF));

    }

    @SuppressWarnings("unused")
    public final void writeInt(int i) {

        writeShort((short) ((i & 0xFFFF0000) >> 16));
        writeShort((short) (i & 0xFFFF));

    }

    private int payloadSize() {

        return BitUtils.maskedUnsignedShift(flags, PAYLOAD_MASK, PAYLOAD_SHIFT);

    }

    @SuppressWarnings("unused")
    public final void writeVector(Vec3 vector) {

        writeFixed(vector.x);
        writeFixed(vector.y);
        writeFixed(vector.z);

    }

    private void setLocked(boolean dirty) {

        flags = BitUtils.setBitsIf(flags, dirty, 1 << LOCK_SHIFT);

    }

    public final void setDirty(boolean dirty) {

        // The lock is set when the dirty state is about to change, and it stays set if it already
        // was.
        setLocked((isDirty() != dirty) || isLocked());
        flags = BitUtils.setBitsIf(flags, dirty, 1 << DIRTY_SHIFT);

    }

    public final void writeByte(byte b) {

        // Unchanged bytes leave the lock alone, so the lock shows whether any write altered the
        // contents.
        if (data[pos] != b) {

            setLocked(true);
            data[pos] = b;

        }

        pos++;

    }

    public final void setMode(int mode) {

        flags = BitUtils.setBits(BitUtils.clearBits(flags, MODE_MASK), mode);
        pos = 0;

    }

    public final void writeTo(ChunkStream stream) {

        setMode(MODE_WRITE_TO_CHUNKSTREAM);

        setDirty(BitUtils.isOne(stream.readInt()));
        stream.readInto(data, payloadSize());
        setLocked(false);

    }

    public final boolean isLocked() {

        return BitUtils.anyBitSet(flags, 1 << LOCK_SHIFT);

    }

    public final void writeFixed(int value) {

        writeInt(FixedMath.toFixed(value));

    }

    public final void writeBool(boolean bool) {

        if (bool) {

            writeByte((byte) 1);

        } else {

            writeByte((byte) 0);

        }

    }

    public final int readInt() {

        // Java evaluates the left readShort first, so the high half is read first; the mask keeps
        // the low half's sign extension off the high bits.
        return ((((readShort() << 16)) & 0xFFFF0000) | ((readShort() & 0xFFFF)));

    }

    @SuppressWarnings("unused")
    public final boolean readBool() {

        // Any byte other than 1 reads as false.
        if (readByte() == 1) {

            return true;

        }

        return false;

    }

    public final Vec3 readVector() {

        return new Vec3(FixedMath.normalizeValue(readFixed()), FixedMath.normalizeValue(readFixed()), FixedMath.normalizeValue(readFixed()));

    }

    public int pos;
    public byte[] data = null;
    public int flags;

    private static final int MODE_SHIFT = 24;
    private static final int DIRTY_SHIFT = 27;
    private static final int LOCK_SHIFT = 26;

    private static final int MODE_MASK = 0x3 << MODE_SHIFT;
    private static final int PAYLOAD_MASK = 0xFFFFFF;
    private static final int PAYLOAD_SHIFT = 0;

    private static final int MODE_READ_FROM_CHUNKSTREAM = 0x2 << MODE_SHIFT;
    private static final int MODE_WRITE_TO_CHUNKSTREAM = 0x1 << MODE_SHIFT;

    private static final int PRESERVE_AND_READ_MODE = 0x1 << MODE_SHIFT;
    private static final int PRESERVE_AND_FREE_MODE = 0x5 << MODE_SHIFT;
    
    private static final int PACKET_OVERHEAD = 4;

}

// SaveBuffer allocates a byte buffer and tracks a read/write position.
public final class SaveBuffer {
    public byte[] data = null;
    public int position;
    public int flags;

    public SaveBuffer(int size) {
        // The low 24 bits hold the size that getLengthBits reads back; 83886080 adds the dirty bit
        // 67108864 and the bit 16777216 that writeTo also sets through setLength.
        flags = 83886080 | size;
        data = new byte[size];
    }

    public final int getSize() {
        // Stream size is the 4-byte flag int plus the data, as readFrom writes them; a 100-byte
        // buffer gives 104.
        return 4 + getLengthBits();
    }

    public final void writeFlag(boolean v) {
        // Stays dirty if it already was, so writing the same value does not clear an earlier
        // unsaved change.
        boolean modified = readFlag() != v || hasFlagB();
        setDirtyFlag(modified);
        flags = BitOps.setBitIf(flags, v, 134217728);
    }

    public final boolean readFlag() {
        return BitOps.hasAllBits(flags, 134217728);
    }

    public final boolean hasFlagB() {
        return BitOps.hasAllBits(flags, 67108864);
    }

    public final void writeByte(byte b) {
        // Only a changed byte marks the buffer dirty; the position advances either way.
        if(data[position] != b) {
            data[position] = b;
            setDirtyFlag(true);
        }
        position += 1;
    }

    public final byte readByte() {
        byte b = data[position];
        position += 1;
        return b;
    }

    public final void writeBool(boolean m) {
        if(m) {
            byte b = 1;
            writeByte(b);
        } else {
            byte b = 0;
            writeByte(b);
        }
    }

    public final boolean readBool() {
        if(readByte() == 1) {
            return true;
        }
        return false;
    }

    public final void writeShort(short m) {
        // Big-endian: 0x1234 writes 0x12 then 0x34, and writeInt does the same with two shorts.
        writeByte((byte) ((m & 65280) >> 8));
        writeByte((byte) (m & 255));
    }

    public final short readShort() {
        // Masking the low byte with 255 stops sign extension, so bytes 0x12 and 0xF0 give 0x12F0.
        return (short) ((short) ((readByte() << 8) & 65280) | (short) (readByte() & 255));
    }

    public final void writeInt(int m) {
        writeShort((short) ((-65536 & m) >> 16));
        writeShort((short) (m & 65535));
    }

    public final int readInt() {
        return (readShort() << 16 & -65536) | (readShort() & 65535);
    }

    public final void writePadded(ByteString str, int length) {
        int i2 = str.length();
        // Layout is the true length, then writeChars' own count and one short per char. Example:
        // "ab" with length 5 writes 2, then 5 and "ab000", and readString cuts it back to "ab". A
        // string longer than length gets no padding.
        int i3 = length - i2;
        ByteString str3 = new ByteString(str);
        for(int i4 = 0; i4 < i3; i4++) {
            ByteString str4 = ByteUtil.stringToBuffer("0");
            str3.append(str4);
        }
        writeInt(i2);
        writeChars(str3);
    }

    public final ByteString readString() {
        int i = readInt();
        ByteString str = new ByteString();
        readChars(str);
        str = str.substring(0, i);
        return str;
    }

    public final void writeUnsigned(int m) {
        writeInt(FixedMath.toRaw(m));
    }

    public final int readUnsigned() {
        return FixedMath.toRaw(readInt());
    }

    public final void writeTriple(Vec3 ijk) {
        writeUnsigned(ijk.x);
        writeUnsigned(ijk.y);
        writeUnsigned(ijk.z);
    }

    public final Vec3 readTriple() {
        // Each component is read through toRaw and then normalizeValue, mirroring the toRaw in
        // writeTriple.
        return new Vec3(FixedMath.normalizeValue(readUnsigned()), FixedMath.normalizeValue(readUnsigned()), FixedMath.normalizeValue(readUnsigned()));
    }

    private int getLengthBits() {
        return BitOps.extractField(flags, 16777215, 0);
    }

    private void setDirtyFlag(boolean dirty) {
        flags = BitOps.setBitIf(flags, dirty, 67108864);
    }

    public final void setLength(int m) {
        // Clears the bits of mask 50331648, sets m and rewinds position; readFrom passes 33554432
        // and writeTo passes 16777216.
        flags = BitOps.setBits(BitOps.clearBits(flags, 50331648), m);
        position = 0;
    }

    public final void writeTo(ChunkStream reader) {
        setLength(16777216);
        // Fills data from the stream, first a flag int and then getLengthBits bytes; clearing
        // dirty afterwards marks the contents as matching the stream.
        writeFlag(BitOps.isOne(reader.readInt()));
        reader.readBytes(data, getLengthBits());
        setDirtyFlag(false);
    }

    public final void readFrom(ChunkStream writer) {
        setLength(33554432);
        // Writes to the stream the same layout that writeTo consumes.
        writer.writeInt(BitOps.boolToInt(readFlag()));
        writer.writeBytes(data, getLengthBits());
        setDirtyFlag(false);
    }

    private void writeChars(ByteString str) {
        int i = str.length();
        writeInt(i);
        for(int i2 = 0; i2 < i; i2++) {
            writeShort((short) str.byteAt(i2));
        }
    }

    private void readChars(ByteString str) {
        int i = readInt();
        for(int i2 = 0; i2 < i; i2++) {
            ByteString str2 = ByteString.fromByte((byte) readShort());
            str.append(str2);
        }
    }
}

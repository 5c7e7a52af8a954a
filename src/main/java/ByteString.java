/**
 * Mutable byte string held as a zero-terminated array whose allocated size can exceed its content.
 * Length is recomputed through ByteUtil.cStringLength on every call rather than stored, so each
 * operation relies on the terminator being present. setBytes builds an exact-size buffer with the
 * terminator last, while insertAt and append grow it in 16-byte steps through ensureCapacity.
 * concat works on a copy and leaves both operands unchanged.
 */
public final class ByteString {
    public byte[] bytes;

    /**
     * Starts as a one-byte buffer holding only the terminator, so length() is 0 and isEmpty() is
     * true.
     */
    public ByteString() {
        this.setBytes(new byte[]{0}, 0, 0);
    }

    public static ByteString fromObject(Object obj) {
        return (ByteString) obj;
    }

    public final ByteString concat(ByteString other) {
        return this.concatRaw(other.bytes);
    }

    public ByteString(ByteString other) {
        this.setBytes(other.bytes, 0, other.length());
    }

    public final ByteString assign(ByteString other) {
        this.setBytes(other.bytes, 0, other.length());
        return this;
    }

    public ByteString(ByteString other, int offset, int count) {
        this.setBytes(other.bytes, offset, count);
    }

    /**
     * Scans from offset up to the current length and returns -1 when the byte is absent or offset
     * is already at or past the end.
     */
    private int indexOfFrom(byte target, int offset) {
        int len = this.length();
        int i = offset;
        while (true) {
            if (i >= len) {
                return -1;
            }
            if (this.bytes[i] == target) break;
            ++i;
        }
        return i;
    }

    /**
     * An index past the length is ignored. The loop moves the terminator and every byte from index
     * up one place: inserting into "abc" at 1 copies b[3] to b[4], b[2] to b[3] and b[1] to b[2],
     * then writes b[1]. ensureCapacity(len + 1) provides the len + 2 slots this needs.
     */
    public final void insertAt(int index, byte value) {
        int i;
        int len = this.length();
        if (index <= len) {
            this.ensureCapacity(len + 1);
            i = len + 1;
            while (i > index) {
                this.bytes[i] = this.bytes[i - 1];
                --i;
            }
            this.bytes[index] = value;
        }
    }

    public final int length() {
        return ByteUtil.cStringLength(this.bytes);
    }

    public final int indexOf(byte target) {
        return this.indexOfFrom(target, 0);
    }

    public final boolean isEmpty() {
        // Checks only the first byte, so no length scan is needed.
        return this.bytes[0] == 0;
    }

    public final void readFrom(StreamReader reader) {
        short count = reader.readShortValue();
        // The buffer becomes exactly the count bytes read after a short length prefix.
        this.bytes = null;
        this.bytes = (byte[]) reader.readBytes(count);
    }

    public ByteString(byte value) {
        this.initFromInt(value);
    }

    public final byte byteAt(int index) {
        return this.bytes[index];
    }

    private void initFromInt(int value) {
        // ByteUtil.writeInt fills the tail of a 16-byte scratch buffer and returns where its
        // output starts; the bytes from that offset to the end become the content.
        byte[] temp = new byte[16];
        int offset = ByteUtil.writeInt(temp, value);
        this.setBytes(temp, offset, 16 - offset);
    }

    public final void setBytes(byte[] source, int offset, int count) {
        this.bytes = null;
        // Allocates count + 1 bytes so the terminator fits after the copied bytes; the capacity is
        // exact, so the next insert or append reallocates.
        this.bytes = new byte[count + 1];
        ByteUtil.copyBytes(this.bytes, source, 0, offset, count);
        this.bytes[this.capacity() - 1] = 0;
    }

    public final ByteString substring(int start, int length) {
        int len = this.length();
        // A start at or past the end gives an empty string, and a negative or too-long length is
        // clipped to what remains, so "hello".substring(3, 10) yields "lo".
        if (start >= len) {
            return new ByteString();
        }
        int available = len - start;
        if (length < 0 || length > available) {
            length = available;
        }
        return new ByteString(this, start, length);
    }

    public final void removeAt(int index) {
        this.removeBytes(index, 1);
    }

    public static ByteString fromByte(byte value) {
        byte[] temp = new byte[2];
        temp[0] = value;
        temp[1] = 0;
        return ByteUtil.wrapBuffer(temp);
    }

    private ByteString concatRaw(byte[] other) {
        ByteString result = new ByteString(this.bytes);
        result.appendRaw(other);
        return result;
    }

    public ByteString(int value) {
        this.initFromInt(value);
    }

    public ByteString(byte[] data) {
        this.setBytes(data, 0, ByteUtil.cStringLength(data));
    }

    private ByteString appendRaw(byte[] other) {
        // Appends in place, unlike concat; the capacity check covers both lengths plus the
        // terminator.
        int len = this.length() + ByteUtil.cStringLength(other);
        this.ensureCapacity(len);
        ByteUtil.appendCString(this.bytes, other);
        return this;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ByteString) {
            return this.contentEquals((ByteString) obj);
        }
        return false;
    }

    public final boolean contentEquals(ByteString other) {
        int i;
        int len = this.length();
        if (other.length() != len) {
            return false;
        }
        i = 0;
        while (true) {
            if (i >= len) {
                return true;
            }
            if (this.bytes[i] != other.bytes[i]) break;
            ++i;
        }
        return false;
    }

    private int capacity() {
        return this.bytes.length;
    }

    public final ByteString append(ByteString other) {
        return this.appendRaw(other.bytes);
    }

    public ByteString(short value) {
        this.initFromInt(value);
    }

    // Shifts the zero-terminated tail left by length bytes.
    public final void removeBytes(int index, int length) {
        // Each copy includes the terminator before the loop stops, so index + length must not pass
        // the terminator.
        do {
            this.bytes[index] = this.bytes[index + length];
        } while (this.bytes[index++] != 0);
    }

    private void ensureCapacity(int requiredLength) {
        if (requiredLength + 1 <= this.capacity()) {
            return;
        }
        byte[] old = this.bytes;
        int newLength = requiredLength + 1;
        // Rounds up to the next multiple of 16 above the needed size: requiredLength 20 needs 21
        // bytes and gets 32, and requiredLength 15 needs 16 and also gets 32.
        newLength = (newLength >> 4) + 1 << 4;
        this.bytes = new byte[newLength];
        ByteUtil.copyCString(this.bytes, old);
    }
}

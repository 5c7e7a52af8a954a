/**
 * Helpers for zero-terminated byte strings, plus conversions between Java strings and byte
 * buffers. strlen, copyBytes, copyUntilZero and copyString treat a zero byte as the end of a
 * string, in the style of C strings; copyString uses strlen on both buffers and then copyBytes.
 * formatInt builds decimal text backwards into a 16-byte scratch buffer. The conversion methods
 * map each byte to one char, each char to two bytes, or a string to its default-charset bytes.
 */
public final class ByteStrings {
    public static ByteString wrap(byte[] data) {
        return new ByteString(data);
    }

    public static int strlen(byte[] a) {
        // Counts bytes before the first zero; the array must contain a zero, otherwise indexing
        // runs past the end and throws.
        int i = 0;
        while (a[i] != 0) {
            i++;
        }
        return i;
    }

    public static void copyBytes(byte[] d, byte[] s, int dstOffset, int srcOffset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            d[dstOffset + i] = s[srcOffset + i];
            // The terminator is copied before stopping, so at most numBytes bytes are written and
            // the zero is included when reached.
            if (s[srcOffset + i] == 0) {
                return;
            }
        }
    }

    public static void copyUntilZero(byte[] d, byte[] s) {
        int i = 0;
        do {
            byte b = s[i];
            d[i] = b;
            if (b != 0) {
                i++;
            } else {
                return;
            }
        } while (true);
    }

    public static void copyString(byte[] d, byte[] s) {
        // Appends s to d: copying starts at d's current terminator, and strlen(s)+1 also moves s's
        // terminator; d must have room for both strings.
        copyBytes(d, s, strlen(d), 0, strlen(s) + 1);
    }

    // Writes the decimal digits right-aligned ending at index 15 and returns the start index.
    public static int formatInt(byte[] buf, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }
        // buf needs at least 16 bytes; for -42 this writes 0 at 15, '2' at 14, '4' at 13, '-' at
        // 12 and returns 12.
        int pos = 15;
        buf[15] = 0;
        do {
            pos--;
            buf[pos] = (byte) ((value % 10) + 48);
            value /= 10;
        } while (value != 0);
        if (negative) {
            pos--;
            buf[pos] = 45;
        }
        return pos;
    }

    public static String toJavaString(ByteString ms) {
        char[] data = new char[ms.length()];
        for (int i = 0; i < ms.length(); i++) {
            // Masking with 255 zero-extends each byte, so byte -1 becomes char 255 rather than a
            // negative value.
            data[i] = (char) (ms.byteAt(i) & 255);
        }
        return new String(data);
    }

    public static int writeChars(String s, byte[] data, int pos) {
        int count = s.length();
        for (int i = 0; i < count; i++) {
            char c = s.charAt(i);
            int i2 = pos + 1;
            // Each char is stored as two bytes, high byte first (shift by 8), and the returned
            // position is pos plus twice the length.
            data[pos] = (byte) (c >>> '\b');
            pos = i2 + 1;
            data[i2] = (byte) (c & 255);
        }
        return pos;
    }

    public static ByteString toBuffer(String s) {
        // Uses the platform default charset, so non-ASCII text may not round-trip with
        // toJavaString's one-byte-per-char mapping.
        byte[] data = s.getBytes();
        ByteString buf = new ByteString();
        buf.setBytes(data, 0, data.length);
        return buf;
    }
}

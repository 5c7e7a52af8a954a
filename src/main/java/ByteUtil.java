/**
 * Converts text between Java strings, ByteString buffers and zero-terminated byte arrays, and
 * writes integers as ASCII digits; appendCString finds the existing terminator with cStringLength
 * and writes through copyBytes.
 */
public final class ByteUtil {
    public static ByteString stringToBuffer(String s) {
        byte[] bytes = s.getBytes();
        ByteString buf = new ByteString();
        buf.setBytes(bytes, 0, bytes.length);
        return buf;
    }

    public static ByteString encodeString(String str) {
        return stringToBuffer(str);
    }

    public static ByteString wrapBuffer(byte[] data) {
        return new ByteString(data);
    }

    public static int cStringLength(byte[] buf) {
        int len = 0;
        // The array must hold a zero byte; the result counts the bytes before the first one.
        while (buf[len] != 0) {
            len++;
        }
        return len;
    }

    public static void copyBytes(byte[] dst, byte[] src, int dstOff, int srcOff, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstOff + i] = src[srcOff + i];
            // Copying stops right after a zero byte, so the terminator is copied and at most len
            // bytes are written.
            if (src[srcOff + i] == 0) {
                return;
            }
        }
    }

    public static void copyCString(byte[] dst, byte[] src) {
        int i = 0;
        do {
            dst[i] = src[i];
        } while (src[i++] != 0);
    }

    public static void appendCString(byte[] dst, byte[] src) {
        copyBytes(dst, src, cStringLength(dst), 0, cStringLength(src) + 1);
    }

    public static int writeInt(byte[] buf, int value) {
        boolean neg = false;
        if (value < 0) {
            neg = true;
            value = -value;
        }
        // Digits fill backwards before a zero at index 15, so buf needs 16 bytes; -42 puts '-',
        // '4', '2' in buf[12..14] and returns 12.
        int index = 15;
        buf[15] = 0;
        do {
            buf[--index] = (byte) ((value % 10) + 48);
            value /= 10;
        } while (value != 0);
        if (neg) {
            buf[--index] = '-';
        }
        return index;
    }

    public static String bufferToString(ByteString buf) {
        char[] chars = new char[buf.length()];
        for (int i = 0; i < buf.length(); i++) {
            chars[i] = (char) (buf.byteAt(i) & 0xFF);
        }
        return new String(chars);
    }

    public static int writeChars(String s, byte[] buf, int pos) {
        int total = s.length();
        for (int i = 0; i < total; i++) {
            char c = s.charAt(i);
            // Two bytes per char, high byte first: "A" at pos 0 writes 0x00, 0x41 and returns 2.
            buf[pos++] = (byte) (c >>> 8);
            buf[pos++] = (byte) (c & 0xFF);
        }
        return pos;
    }
}

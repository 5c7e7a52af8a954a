/**
 * Static byte-array helpers: read an int length and then that many bytes, return an array
 * unchanged, or give null as the empty value.
 */
public final class ByteHelper {
    public static byte[] readBytes(StreamReader reader) {
        int length = reader.readIntValue();
        return reader.readBytes(length);
    }

    public static byte[] wrapBytes(byte[] data) {
        return data;
    }

    public static byte[] emptyBytes() {
        return null;
    }
}

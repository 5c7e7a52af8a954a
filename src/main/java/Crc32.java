/**
 * Computes the standard CRC-32 of a byte range, rebuilding its 256-entry table on every call, and
 * widens a signed byte to 0..255.
 */
public final class Crc32 {

    public static long crc32(byte[] data, int offset, int length) {
        long[] table = new long[256];

        for(int n = 0; n < 256; ++n) {
            long value = (long)n;

            for(int bit = 0; bit < 8; ++bit) {
                if ((value & 1L) != 0L) {
                    value = 0xedb88320L ^ value >> 1;
                } else {
                    value >>= 1;
                }
            }

            table[n] = value;
        }

        long crc = 4294967295L;

        for(int i = offset; i < length + offset; ++i) {
            // Masking keeps the low eight bits, so sign extension of negative bytes does not
            // affect the table index.
            crc = table[(int)(crc ^ data[i]) & 0xff] ^ crc >> 8;
        }

        return 4294967295L ^ crc;
    }

    public static int unsignedByte(byte value) {
        return value & 0xff;
    }
}

/**
 * Classifies a byte into an integer code, checking a few specific control and space bytes before
 * falling through unsigned value ranges, and offers single-bit tests for such codes.
 */
public final class CharCategory {
    public static int categorize(byte b) {
        int unsigned = toUnsigned(b);

        if (b == 0 || b == 32 || b == 29 || b == 9) {
            return 14;
        }
        if (b == 13 || b == 10 || b == 13) {
            return 30;
        }
        if (b == 31) {
            return 32;
        }
        if (b == 13) {
            return 30;
        }
        // Ranges use the unsigned value, so bytes 128..255 reach the last two checks instead of
        // the first.
        if (unsigned <= 47)  return 2180;
        if (unsigned <= 57)  return 1156;
        if (unsigned <= 64)  return 2180;
        if (unsigned <= 90)  return 644;
        if (unsigned <= 96)  return 2180;
        if (unsigned <= 122) return 644;
        if (unsigned <= 191) return 2180;
        if (unsigned <= 255) return 644;
        return 2180;
    }

    /**
     * Among the codes categorize returns, bit 4 is set in all except 32, e.g. 644 & 4 = 4.
     */
    public static boolean hasFlag4(int flags) {
        return testFlags(flags, 4);
    }

    public static boolean hasFlag2(int flags) {
        return testFlags(flags, 2);
    }

    public static boolean hasFlag32(int flags) {
        return testFlags(flags, 32);
    }

    public static boolean hasFlag8(int flags) {
        return testFlags(flags, 8);
    }

    public static boolean hasFlag16(int flags) {
        return testFlags(flags, 16);
    }

    private static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    private static boolean testFlags(int flags, int mask) {
        return (flags & mask) != 0;
    }
}

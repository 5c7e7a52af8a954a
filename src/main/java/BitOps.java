/**
 * Static helpers for int bit masks: test whether value shares bits with a mask, set or clear those
 * bits, and treat a mask plus a shift as a packed field that can be read, overwritten or
 * incremented.
 */
public final class BitOps {

    public static boolean hasAllBits(int value, int mask) {
        return (value & mask) != 0;
    }

    public static boolean lacksBits(int value, int mask) {
        return (value & mask) == 0;
    }

    public static int setBits(int value, int mask) {
        return value | mask;
    }

    public static int clearBits(int value, int mask) {
        return value & (~mask);
    }

    public static int extractField(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static int replaceField(int value, int field, int mask, int shift) {
        return (value & (~mask)) | (field << shift);
    }

    /**
     * Reads the field, adds delta and writes the sum back. For example, value 0x35, delta 1, mask
     * 0xF0 and shift 4 reads 3 and returns 0x45. The sum is not trimmed to the mask, so a sum too
     * wide for the field ORs its extra bits into the bits above it.
     */
    public static int addToField(int value, int delta, int mask, int shift) {
        return replaceField(value, extractField(value, mask, shift) + delta, mask, shift);
    }

    public static int setBitIf(int value, boolean on, int mask) {
        if (on) {
            return setBits(value, mask);
        } else {
            return clearBits(value, mask);
        }
    }

    public static int boolToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    public static boolean isOne(int value) {
        return value == 1;
    }
}

/**
 * Static helpers that test, set, clear and rewrite bits in an int. The field helpers pair a mask
 * with a shift, so a sub-field can be read, replaced or incremented in place.
 */
public final class BitUtils {
    private static int unsignedShift(int num, int bits) {
        return num >>> bits;
    }

    public static boolean anyBitSet(int value, int bits) {
        return (value & bits) != 0;
    }

    public static boolean noBitSet(int value, int bits) {
        return (value & bits) == 0;
    }

    public static int setBits(int v, int mask) {
        return v | mask;
    }

    public static int clearBits(int v, int mask) {
        return v & ~mask;
    }

    public static int maskedUnsignedShift(int value, int mask, int shift) {
        return unsignedShift(value & mask, shift);
    }

    /**
     * The new bits are shifted but not masked, so callers must keep them within the field's width
     * or they reach neighbouring bits.
     */
    public static int replaceBits(int value, int bits, int mask, int shift) {
        return (value & ~mask) | (bits << shift);
    }

    /**
     * Example: value 0x35, mask 0xF0, shift 4 reads field 3, adds delta 1 and writes 4 back,
     * giving 0x45.
     */
    public static int addToBits(int value, int delta, int mask, int shift) {
        int bits = maskedUnsignedShift(value, mask, shift);
        bits += delta;
        return replaceBits(value, bits, mask, shift);
    }

    public static int toInt(boolean condition) {
        return condition ? 1 : 0;
    }

    /**
     * Sets the bits when the condition is true and clears them otherwise, so the result never
     * depends on their earlier state.
     */
    public static int setBitsIf(int value, boolean condition, int bits) {
        return condition ? setBits(value, bits) : clearBits(value, bits);
    }

    public static boolean isOne(int i) {
        return i == 1;
    }
}

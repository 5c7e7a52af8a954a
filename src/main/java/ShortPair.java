/**
 * Treats a two-element short array as a pair, with helpers to create, read, write and copy it;
 * copyPair returns a new array, while copyPairInto overwrites dst and returns it.
 */
public final class ShortPair {
    /**
     * Inputs must have at least two elements; only indices 0 and 1 are touched.
     */
    public static short[] copyPair(short[] src) {
        short[] dst = new short[2];
        dst[0] = src[0];
        dst[1] = src[1];
        return dst;
    }

    public static void setSecond(short value, short[] arr) {
        arr[1] = value;
    }

    public static short[] newPair(short first, short second) {
        short[] arr = new short[2];
        arr[0] = first;
        arr[1] = second;
        return arr;
    }

    public static short getFirst(short[] arr) {
        return arr[0];
    }

    public static short getSecond(short[] arr) {
        return arr[1];
    }

    public static void setFirst(short value, short[] arr) {
        arr[0] = value;
    }

    public static short[] createPair() {
        return new short[2];
    }

    public static short[] copyPairInto(short[] src, short[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        return dst;
    }
}

/**
 * Static helpers that treat a three-int array as x, y and z; copy returns a fresh array with the
 * same three values, so later writes to one do not affect the other.
 */
public final class IntTriple {

    public static int[] newTriple(int first, int second, int third) {
        int[] buffer = new int[3];
        setX(first, buffer);
        setY(second, buffer);
        // There is no setZ, so index 2 is written directly.
        buffer[2] = third;
        return buffer;
    }

    public static int getX(int[] buffer) {
        return buffer[0];
    }

    public static int getY(int[] buffer) {
        return buffer[1];
    }

    public static int getZ(int[] buffer) {
        return buffer[2];
    }

    public static void setX(int value, int[] buffer) {
        buffer[0] = value;
    }

    public static void setY(int value, int[] buffer) {
        buffer[1] = value;
    }

    public static int[] copy(int[] source) {
        int[] target = new int[3];
        setX(getX(source), target);
        setY(getY(source), target);
        target[2] = getZ(source);
        return target;
    }

}

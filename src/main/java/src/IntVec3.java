/**
 * Static helpers that treat a three-element int array as an x, y, z vector. of builds a new one,
 * and copyOf makes a separate three-slot array from the first three entries of its source.
 */
public final class IntVec3 {
    public static int getX(int[] p) {
        return p[0];
    }

    public static int getY(int[] p) {
        return p[1];
    }

    public static int getZ(int[] p) {
        return p[2];
    }

    public static void setX(int x, int[] p) {
        p[0] = x;
    }

    public static void setY(int y, int[] p) {
        p[1] = y;
    }

    public static int[] of(int x, int y, int z) {
        int[] result = new int[3];
        result[0] = x;
        result[1] = y;
        result[2] = z;
        return result;
    }

    public static int[] copyOf(int[] src) {
        int[] dst = new int[3];
        dst[0] = getX(src);
        dst[1] = getY(src);
        dst[2] = getZ(src);
        return dst;
    }
}

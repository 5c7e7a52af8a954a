/**
 * Fixed-point 3-vector with a static pool of 100 instances. The obtain methods take from the pool
 * while poolTop is non-negative and allocate otherwise. Constructors pass each component through
 * FixedMath.normalizeValue. Most methods return a new vector, but normalizeTo, set and crossInto
 * change an existing one.
 */
public final class Vec3 {
    public int x;
    public int y;
    public int z;

    public static Vec3[] pool = createPool(100);

    public static int poolTop = -1;

    private static Vec3[] createPool(int count) {
        Vec3[] pool = new Vec3[count];

        for (int i = 0; i < count; i++) {
            pool[i] = new Vec3();
        }

        return pool;
    }

    private void normalizeTo(int targetLen) {
        // The vector is divided by its own length, with everything in targetLen fraction bits,
        // which leaves a unit vector.
        int curLen = transform(targetLen);
        int parallel = FixedMath.normalizeValue(
                FixedMath.reciprocalOf(targetLen, curLen));

        x = FixedMath.mulShifted(parallel, targetLen, x);
        y = FixedMath.mulShifted(parallel, targetLen, y);
        z = FixedMath.mulShifted(parallel, targetLen, z);
    }

    public int transform(int v) {
        // Squared length in v fraction bits, whose square root is returned.
        int len = FixedMath.square(v, x);
        len = FixedMath.add(FixedMath.square(v, y), len);
        len = FixedMath.add(FixedMath.square(v, z), len);

        return FixedMath.sqrtFixed(v, FixedMath.normalizeValue(len));
    }

    public static Vec3 newZero(int v) {
        // The argument is not used, and all three components are zero.
        return obtainAt(FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
    }

    public static Vec3 newYAxis(int v) {
        return obtainAt(FixedMath.zero(), FixedMath.powerOfTwo(v), FixedMath.zero());
    }

    public static Vec3 newZAxis(int v) {
        return obtainAt(FixedMath.zero(), FixedMath.zero(), FixedMath.powerOfTwo(v));
    }

    public static Vec3 obtain() {
        if (poolTop >= 0) {
            return pool[poolTop--];
        }
        return new Vec3();
    }

    private static Vec3 obtainCopy(Vec3 source) {
        Vec3 obj;
        if (poolTop >= 0) {
            // Pooled objects take raw field values, while new ones pass each field through
            // FixedMath.normalizeValue.
            obj = pool[poolTop--];
            obj.set(source);
        } else {
            obj = new Vec3(source);
        }

        return obj;
    }

    public Vec3(Vec3 obj) {
        this.x = FixedMath.normalizeValue(obj.x);
        this.y = FixedMath.normalizeValue(obj.y);
        this.z = FixedMath.normalizeValue(obj.z);
    }

    public static Vec3 obtainAt(int x, int y, int z) {
        Vec3 obj;
        if (poolTop >= 0) {
            obj = pool[poolTop--];

            obj.x = x;
            obj.y = y;
            obj.z = z;
        } else {
            obj = new Vec3(x, y, z);
        }

        return obj;
    }

    public Vec3(int x, int y, int z) {
        this.x = FixedMath.normalizeValue(x);
        this.y = FixedMath.normalizeValue(y);
        this.z = FixedMath.normalizeValue(z);
    }

    public Vec3 set(Vec3 v) {
        x = v.x;
        y = v.y;
        z = v.z;

        return this;
    }

     public Vec3(int v) {
        x = FixedMath.normalizeValue(v);
        y = FixedMath.normalizeValue(v);
        z = FixedMath.normalizeValue(v);
    }

    public Vec3() {
        this.x = FixedMath.emptyValue();
        this.y = FixedMath.emptyValue();
        this.z = FixedMath.emptyValue();
    }
    
     public Vec3 scaled(int origLen) {
        Vec3 v = obtainCopy(this);
        v.normalizeTo(origLen);
        return v;
    }

    // each component divided by length, both with the given fraction bits
    public Vec3 scaled(int length, int bits) {
        return obtainAt(
                FixedMath.divideShifted(length, bits, x),
                FixedMath.divideShifted(length, bits, y),
                FixedMath.divideShifted(length, bits, z)
        );
    }

    public Vec3 perturb(int p1, int p2) {
        // Each component is multiplied by p1 with p2 fraction bits.
        return obtainAt(
                FixedMath.mulShifted(p1, p2, x),
                FixedMath.mulShifted(p1, p2, y),
                FixedMath.mulShifted(p1, p2, z)
        );
    }

    public int magnitudeFixed() {
        // The squared length in 64 bits cannot overflow for int components.
        long sqLen = (long) x * x + (long) y * y + (long) z * z;
        long mask = 0xE000000000000000L;

        int intMant = 0;
        // Leading zero bits are counted in pairs, at most 28. For example, 1<<40 gives intMant 22
        // and intExp 10, so intFmt is 1<<30.
        while (0 == (sqLen & mask) && intMant < 28) {
            mask >>= 2;
            intMant += 2;
        }

        int intExp = 32;
        intExp -= intMant;

        // Keep the top bits of the squared length for the integer square root
        int intFmt = (int) (sqLen >> intExp);

        int ss = FixedMath.toFixed(intFmt);
        ss = FixedMath.sqrtFixed(intMant, ss);

        // The square root is rescaled by the shift used above.
        if (intExp >= 16)
            ss = FixedMath.scaleLeft(intExp - 16, ss);
        else
            ss = FixedMath.shiftRightArith(16 - intExp, ss);

        return ss;
    }

    public Vec3 copy() {
        // Returns a vector with every component negated.
        return obtainAt(
                FixedMath.negate(x), FixedMath.negate(y), FixedMath.negate(z));
    }

    public int dot(Vec3 other, int scale) {
        // Sum of the component products, each in scale fraction bits.
        int dot = FixedMath.mulShifted(other.x, scale, x);
        dot = FixedMath.add(FixedMath.mulShifted(other.y, scale, y), dot);
        return FixedMath.add(FixedMath.mulShifted(other.z, scale, z), dot);
    }

    public void crossInto(Vec3 r1, int unit) {
        // Length of the x,z projection, ignoring y.
        int v = FixedMath.square(unit, x);
        v = FixedMath.add(FixedMath.square(unit, z), v);
        v = FixedMath.normalizeValue(FixedMath.sqrtFixed(unit, FixedMath.normalizeValue(v)));

        // When isLess holds, r1 becomes the X axis in unit fraction bits.
        if (FixedMath.isLess(FixedMath.epsilon(), v)) {
            r1.x = FixedMath.powerOfTwo(unit);
            r1.y = FixedMath.zero();
            r1.z = FixedMath.zero();
            return;
        }

        // Otherwise r1 is (z, 0, -x) divided by the projected length, which lies in the horizontal
        // plane.
        v = FixedMath.normalizeValue(FixedMath.reciprocalOf(unit, v));
        r1.x = FixedMath.mulShifted(v, unit, z);
        r1.y = FixedMath.zero();
        r1.z = FixedMath.negate(
                FixedMath.mulShifted(v, unit, x));
    }
}

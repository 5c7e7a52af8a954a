/**
 * Components are kept at scale 28, the scale of FixedMath.powerOfTwo(28) used by setIdentity. Methods
 * taking a precision convert with a shift of 28 - precision; for example, precision 16 gives a
 * shift of 12.
 */
public final class Transform2D {
    /**
     * The four components are stored at scale 28; setIdentity puts powerOfTwo(28) in xx and zero
     * in the other three, so xx is the component that carries the identity value.
     */
    public int yy;
    public int xx;
    public int xy;
    public int yx;

    // Object pool for temporary transforms
    public static Transform2D[] pool = createPool(50);
    /**
     * Index of the top pooled transform; -1 means the pool is empty, and obtain pops downward from
     * here. Nothing in this class raises it, so while it stays -1 obtain allocates a new instance.
     */
    public static int poolTop = -1;

    /**
     * Starts every component at FixedMath.emptyValue, so a fresh instance does not hold the
     * identity that setIdentity produces.
     */
    public Transform2D() {
        this.xx = FixedMath.emptyValue();
        this.yx = FixedMath.emptyValue();
        this.xy = FixedMath.emptyValue();
        this.yy = FixedMath.emptyValue();
    }

    /**
     * Copies the raw components without FixedMath.normalizeValue, unlike the copying constructor. A null
     * argument throws NullPointerException.
     */
    public final Transform2D set(Transform2D other) {
        // Returns this so calls can be chained.
        Watchdog.tick();
        this.xx = other.xx;
        this.yx = other.yx;
        this.xy = other.xy;
        this.yy = other.yy;
        return this;
    }

    /**
     * Allocates the result through Vec3.obtain (via transformNew) and leaves point unchanged;
     * transformInto writes into an existing vector instead.
     */
    public final Vec3 transformPoint(Vec3 point, int precision) {
        Watchdog.tick();
        return transformNew(point.x, point.y, point.z, precision);
    }

    /**
     * out may be the same object as src: applyTo receives src's coordinates as ints before writing
     * any field of out, so no input is overwritten partway through.
     */
    public final void transformInto(Vec3 out, Vec3 src, int precision) {
        Watchdog.tick();
        applyTo(out, src.x, src.y, src.z, precision);
    }

    /**
     * Feeds transformCoords a permutation of this transform's own components, two of them negated;
     * no point is involved, so the result depends only on the transform and precision.
     */
    public final Vec3 transformX(int precision) {
        Watchdog.tick();
        return transformCoords(
            FixedMath.negate(this.yx),
            this.xx, this.yy,
            FixedMath.negate(this.xy),
            precision);
    }

    /**
     * Same scheme as transformX with a different permutation and signs: -xy, -yy, xx and yx in the
     * c0..c3 slots.
     */
    public final Vec3 transformY(int precision) {
        Watchdog.tick();
        return transformCoords(
            FixedMath.negate(this.xy),
            FixedMath.negate(this.yy),
            this.xx, this.yx,
            precision);
    }

    /**
     * Runs the transformCoords arithmetic through applyInverse, writing into point instead of
     * allocating; the previous x, y and z of point are not read, only overwritten.
     */
    public final void transformBack(Vec3 point, int precision) {
        Watchdog.tick();
        applyInverse(
            FixedMath.negate(this.yy),
            this.xy,
            FixedMath.negate(this.yx),
            this.xx,
            point, precision);
    }

    /**
     * Sums the squares of all four components at scale 28, takes sqrtFixed of the sum, then
     * reciprocalOf that root, and multiplies each component by the reciprocal. multiplyBy calls it
     * last, so its result is always rescaled this way.
     */
    private Transform2D normalize() {
        Watchdog.tick();
        int sum = FixedMath.square(28, this.yx);
        sum = FixedMath.add(FixedMath.square(28, this.xy), sum);
        sum = FixedMath.add(FixedMath.square(28, this.yy), sum);
        int total = FixedMath.add(FixedMath.normalizeValue(sum), FixedMath.square(28, this.xx));
        int root = FixedMath.sqrtFixed(28, total);
        root = FixedMath.normalizeValue(root);
        int scale = FixedMath.reciprocalOf(28, root);
        scale = FixedMath.normalizeValue(scale);
        this.xx = FixedMath.mulShifted(scale, 28, this.xx);
        this.yx = FixedMath.mulShifted(scale, 28, this.yx);
        this.xy = FixedMath.mulShifted(scale, 28, this.xy);
        this.yy = FixedMath.mulShifted(scale, 28, this.yy);
        return this;
    }

    /**
     * Mutates this instance in place; identity() instead takes a transform from the pool.
     */
    public final void setIdentity() {
        Watchdog.tick();
        this.xx = FixedMath.powerOfTwo(28);
        this.yx = FixedMath.zero();
        this.xy = FixedMath.zero();
        this.yy = FixedMath.zero();
    }

    /**
     * The returned instance comes from obtain, so it may be a pooled object; all four components
     * are overwritten here regardless of its earlier state.
     */
    public static Transform2D identity() {
        Transform2D tmp = obtain();
        tmp.xx = FixedMath.powerOfTwo(28);
        tmp.yx = FixedMath.zero();
        tmp.xy = FixedMath.zero();
        tmp.yy = FixedMath.zero();
        return tmp;
    }

    /**
     * Builds a second set of four components (rw, rx, ry, rz) from vec and precision, combines
     * them with this transform's components, stores the result and normalizes it.
     */
    public final void multiplyBy(Vec3 vec, int precision) {
        Watchdog.tick();

        // Build the components from vec, then combine them with this transform
        int rw = FixedMath.emptyValue();
        int rx = FixedMath.emptyValue();
        int ry = FixedMath.emptyValue();
        int rz = FixedMath.emptyValue();
        // len is vec's magnitude; when it equals zero the r components take the setIdentity values
        // (powerOfTwo(28) and three zeros), which also keeps len out of the divisions below.
        int len = FixedMath.normalizeValue(vec.magnitudeFixed());
        if (FixedMath.isEqual(FixedMath.zero(), len)) {
            rw = FixedMath.powerOfTwo(28);
            rx = FixedMath.zero();
            ry = FixedMath.zero();
            rz = FixedMath.zero();
        }
        else {
            // Example: precision 20 gives shift 8, so values at precision scale are lifted by
            // scaleLeft(8) to the class's scale 28. The magnitude is shifted right by one before
            // sinApprox and cosApprox.
            int shift = 28 - precision;
            int scaledLen = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, len));
            int lower = FixedMath.normalizeValue(FixedMath.sinApprox(precision, scaledLen));
            rw = FixedMath.scaleLeft(shift, FixedMath.normalizeValue(FixedMath.cosApprox(precision, scaledLen)));

            int vx = vec.x;
            int vy = vec.y;
            int vz = vec.z;
            // Each vec component is divided by len at precision scale, then multiplied by the
            // sinApprox result, so vec's length affects rx, ry and rz only through the shifted
            // magnitude passed to sinApprox.
            int nx = FixedMath.divideShifted(len, precision, vx);
            int ny = FixedMath.divideShifted(len, precision, vy);
            int nz = FixedMath.divideShifted(len, precision, vz);
            int mx = FixedMath.mulShifted(lower, precision, nx);
            int my = FixedMath.mulShifted(lower, precision, ny);
            int mz = FixedMath.mulShifted(lower, precision, nz);

            rx = FixedMath.scaleLeft(shift, mx);
            ry = FixedMath.scaleLeft(shift, my);
            rz = FixedMath.scaleLeft(shift, mz);
        }

        // All four new components are computed into locals first, because each formula reads every
        // old field; writing a field before the others were computed would mix old and new values.
        int t1 = FixedMath.mulShifted(this.yx, 28, rx);
        int t2 = FixedMath.add(FixedMath.mulShifted(this.xy, 28, ry), t1);
        int newXx = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(this.yy, 28, rz), t2)), FixedMath.mulShifted(this.xx, 28, rw)));

        t1 = FixedMath.mulShifted(this.yx, 28, rw);
        t2 = FixedMath.add(FixedMath.mulShifted(this.xx, 28, rx), t1);
        t2 = FixedMath.add(FixedMath.mulShifted(this.yy, 28, ry), t2);
        int newYx = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(this.xy, 28, rz), t2));

        t1 = FixedMath.mulShifted(this.xy, 28, rw);
        t2 = FixedMath.add(FixedMath.mulShifted(this.xx, 28, ry), t1);
        t2 = FixedMath.subtract(FixedMath.mulShifted(this.yy, 28, rx), t2);
        int newXy = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(this.yx, 28, rz), t2));

        t1 = FixedMath.mulShifted(this.yy, 28, rw);
        t2 = FixedMath.add(FixedMath.mulShifted(this.xx, 28, rz), t1);
        t2 = FixedMath.add(FixedMath.mulShifted(this.xy, 28, rx), t2);
        int newYy = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(this.yx, 28, ry), t2));

        this.xx = newXx;
        this.yx = newYx;
        this.xy = newXy;
        this.yy = newYy;
        
        normalize();
    }

    /**
     * Takes a transform from the pool, or creates a new one when the pool is
     * empty.
     */
    private static Transform2D obtain() {
        // Post-decrement: returns the entry at poolTop and then lowers the index, so the pool
        // behaves as a stack.
        if (poolTop >= 0) {
            return pool[poolTop--];
        } else {
            return new Transform2D();
        }
    }

    /**
     * Fills all n slots with default-constructed transforms; called from the pool field's
     * initializer with n = 50.
     */
    private static Transform2D[] createPool(int n) {
        Transform2D[] arr = new Transform2D[n];
        for (int i = 0; i < n; i++) {
            arr[i] = new Transform2D();
        }
        return arr;
    }

    /**
     * c0..c3 form the second operand; each output is a sum of four mulShifted products at scale
     * 28, then shiftRightArith by 28 - precision moves the result to the caller's precision.
     */
    private Vec3 transformCoords(int c0, int c1, int c2, int c3, int precision) {
        int t = FixedMath.mulShifted(this.xx, 28, c1);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yx, 28, c0), t);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yy, 28, c2), t);
        int rx = FixedMath.add(FixedMath.mulShifted(this.xy, 28, c3), t);
        t = FixedMath.mulShifted(this.xx, 28, c2);
        t = FixedMath.subtract(FixedMath.mulShifted(this.xy, 28, c0), t);
        t = FixedMath.add(FixedMath.mulShifted(this.yy, 28, c1), t);
        int ry = FixedMath.subtract(FixedMath.mulShifted(this.yx, 28, c3), t);
        t = FixedMath.mulShifted(this.xx, 28, c3);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yy, 28, c0), t);
        t = FixedMath.subtract(FixedMath.mulShifted(this.xy, 28, c1), t);
        // obtainAt supplies the result vector; the shift below is applied to its fields after
        // construction.
        Vec3 result = Vec3.obtainAt(rx, ry, FixedMath.add(FixedMath.mulShifted(this.yx, 28, c2), t));
        int shift = 28 - precision;
        result.x = FixedMath.shiftRightArith(shift, result.x);
        result.y = FixedMath.shiftRightArith(shift, result.y);
        result.z = FixedMath.shiftRightArith(shift, result.z);
        return result;
    }

    /**
     * Same arithmetic as transformCoords, but written directly into out; c0..c3 arrive as ints,
     * and out's old fields are not read.
     */
    private void applyInverse(int c0, int c1, int c2, int c3, Vec3 out, int precision) {
        int t = FixedMath.mulShifted(this.xx, 28, c1);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yx, 28, c0), t);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yy, 28, c2), t);
        out.x = FixedMath.add(FixedMath.mulShifted(this.xy, 28, c3), t);
        t = FixedMath.mulShifted(this.xx, 28, c2);
        t = FixedMath.subtract(FixedMath.mulShifted(this.xy, 28, c0), t);
        t = FixedMath.add(FixedMath.mulShifted(this.yy, 28, c1), t);
        out.y = FixedMath.subtract(FixedMath.mulShifted(this.yx, 28, c3), t);
        t = FixedMath.mulShifted(this.xx, 28, c3);
        t = FixedMath.subtract(FixedMath.mulShifted(this.yy, 28, c0), t);
        t = FixedMath.subtract(FixedMath.mulShifted(this.xy, 28, c1), t);
        out.z = FixedMath.add(FixedMath.mulShifted(this.yx, 28, c2), t);
        int shift = 28 - precision;
        out.x = FixedMath.shiftRightArith(shift, out.x);
        out.y = FixedMath.shiftRightArith(shift, out.y);
        out.z = FixedMath.shiftRightArith(shift, out.z);
    }

    private Vec3 transformNew(int x, int y, int z, int precision) {
        Vec3 result = Vec3.obtain();
        applyTo(result, x, y, z, precision);
        return result;
    }

    /**
     * Two passes: this transform's components are shifted from scale 28 down to precision and
     * combined with the point into tw, tx, ty and tz; those four are then combined with the same q
     * values again to produce out.
     */
    public final void applyTo(Vec3 out, int x, int y, int z, int precision) {
        int shift = 28 - precision;
        // qw comes from xx, and qx, qy, qz from yx, xy, yy; with precision 20 the shift is 8, so
        // each component drops 8 bits before the products at precision scale.
        int qw = FixedMath.normalizeValue(FixedMath.shiftRightArith(shift, this.xx));
        int px = FixedMath.normalizeValue(x);
        int py = FixedMath.normalizeValue(y);
        int pz = FixedMath.normalizeValue(z);
        int qx = FixedMath.normalizeValue(FixedMath.shiftRightArith(shift, this.yx));
        int qy = FixedMath.normalizeValue(FixedMath.shiftRightArith(shift, this.xy));
        int qz = FixedMath.normalizeValue(FixedMath.shiftRightArith(shift, this.yy));

        int t = FixedMath.mulShifted(px, precision, qx);
        t = FixedMath.add(FixedMath.mulShifted(py, precision, qy), t);
        int tw = FixedMath.negate(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(pz, precision, qz), t)));
        t = FixedMath.mulShifted(px, precision, qw);
        t = FixedMath.add(FixedMath.mulShifted(pz, precision, qy), t);
        int tx = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(py, precision, qz), t));
        t = FixedMath.mulShifted(py, precision, qw);
        t = FixedMath.subtract(FixedMath.mulShifted(pz, precision, qx), t);
        int ty = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(px, precision, qz), t));
        t = FixedMath.mulShifted(pz, precision, qw);
        t = FixedMath.add(FixedMath.mulShifted(py, precision, qx), t);
        int tz = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(px, precision, qy), t));

        // out.x is written before out.y and out.z are computed, which does not disturb them
        // because this pass reads only the local q and t values, never out.
        t = FixedMath.mulShifted(qw, precision, tx);
        t = FixedMath.subtract(FixedMath.mulShifted(qx, precision, tw), t);
        t = FixedMath.subtract(FixedMath.mulShifted(qz, precision, ty), t);
        out.x = FixedMath.add(FixedMath.mulShifted(qy, precision, tz), t);
        t = FixedMath.mulShifted(qw, precision, ty);
        t = FixedMath.subtract(FixedMath.mulShifted(qy, precision, tw), t);
        t = FixedMath.add(FixedMath.mulShifted(qz, precision, tx), t);
        out.y = FixedMath.subtract(FixedMath.mulShifted(qx, precision, tz), t);
        t = FixedMath.mulShifted(qw, precision, tz);
        t = FixedMath.subtract(FixedMath.mulShifted(qz, precision, tw), t);
        t = FixedMath.subtract(FixedMath.mulShifted(qy, precision, tx), t);
        out.z = FixedMath.add(FixedMath.mulShifted(qx, precision, ty), t);
    }

    /**
     * Stores raw values in the order xx, yx, xy, yy with no normalizeValue or normalize call.
     */
    public final void setValues(int xx, int yx, int xy, int yy) {
        Watchdog.tick();
        this.xx = xx;
        this.yx = yx;
        this.xy = xy;
        this.yy = yy;
    }

    /**
     * Unlike multiplyBy, vec's components are used as given rather than divided by its magnitude,
     * so the size of vec scales yx, xy and yy directly.
     */
    public final void setFromVector(Vec3 vec, int angle, int precision) {
        int shift = 28 - precision;
        // The angle is shifted right by one before sinApprox and cosApprox; the cosApprox result
        // becomes xx and the sinApprox result multiplies the three vec components.
        int scaled = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, angle));
        int lower = FixedMath.normalizeValue(FixedMath.sinApprox(precision, scaled));
        this.xx = FixedMath.normalizeValue(FixedMath.cosApprox(precision, scaled));
        this.xx = FixedMath.scaleLeft(shift, this.xx);
        this.yx = vec.x;
        this.xy = vec.y;
        this.yy = vec.z;
        this.yx = FixedMath.mulShifted(lower, precision, this.yx);
        this.xy = FixedMath.mulShifted(lower, precision, this.xy);
        this.yy = FixedMath.mulShifted(lower, precision, this.yy);
        this.yx = FixedMath.scaleLeft(shift, this.yx);
        this.xy = FixedMath.scaleLeft(shift, this.xy);
        this.yy = FixedMath.scaleLeft(shift, this.yy);
    }

    /**
     * Each component passes through FixedMath.normalizeValue, unlike set(), which copies raw values.
     */
    public Transform2D(Transform2D other) {
        this.xx = FixedMath.normalizeValue(other.xx);
        this.yx = FixedMath.normalizeValue(other.yx);
        this.xy = FixedMath.normalizeValue(other.xy);
        this.yy = FixedMath.normalizeValue(other.yy);
    }

    /**
     * The emptyValue assignments are all replaced, since setFromVector writes every component.
     */
    public Transform2D(Vec3 vec, int angle, int precision) {
        this.xx = FixedMath.emptyValue();
        this.yx = FixedMath.emptyValue();
        this.xy = FixedMath.emptyValue();
        this.yy = FixedMath.emptyValue();
        this.setFromVector(vec, angle, precision);
    }
}

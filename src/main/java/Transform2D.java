/**
 * Components are kept at scale 28, the scale of FixedMath.one(28) used by setIdentity. Methods
 * taking a precision convert with a shift of 28 - precision; for example, precision 16 gives a
 * shift of 12.
 */
public final class Transform2D {
    public int yy;
    public int xx;
    public int xy;
    public int yx;

    // Object pool for temporary transforms
    public static Transform2D[] pool = createPool(50);
    /**
     * Index of the topmost free entry in pool. A value of -1 means the pool is empty, so obtain()
     * allocates a new instance while it stays there.
     */
    public static int poolTop = -1;

    public Transform2D() {
        this.xx = FixedMath.newFixed();
        this.yx = FixedMath.newFixed();
        this.xy = FixedMath.newFixed();
        this.yy = FixedMath.newFixed();
    }

    /**
     * Copies the raw components without FixedMath.reduce, unlike the copying constructor. A null
     * argument throws NullPointerException.
     */
    public final Transform2D set(Transform2D other) {
        Guard.check();
        this.xx = other.xx;
        this.yx = other.yx;
        this.xy = other.xy;
        this.yy = other.yy;
        return this;
    }

    public final Vec3 transformPoint(Vec3 point, int precision) {
        Guard.check();
        return transformNew(point.x, point.y, point.z, precision);
    }

    public final void transformInto(Vec3 out, Vec3 src, int precision) {
        Guard.check();
        applyTo(out, src.x, src.y, src.z, precision);
    }

    /**
     * Passes the components into transformCoords permuted, with two of them negated. The result
     * comes from Vec3.obtainAt and is rescaled to precision.
     */
    public final Vec3 transformX(int precision) {
        Guard.check();
        return transformCoords(
            FixedMath.negate(this.yx),
            this.xx, this.yy,
            FixedMath.negate(this.xy),
            precision);
    }

    public final Vec3 transformY(int precision) {
        Guard.check();
        return transformCoords(
            FixedMath.negate(this.xy),
            FixedMath.negate(this.yy),
            this.xx, this.yx,
            precision);
    }

    /**
     * point is only written. The four inputs come from this transform's own components, so point's
     * previous coordinates are ignored.
     */
    public final void transformBack(Vec3 point, int precision) {
        Guard.check();
        applyInverse(
            FixedMath.negate(this.yy),
            this.xy,
            FixedMath.negate(this.yx),
            this.xx,
            point, precision);
    }

    /**
     * Multiplies all four components by one common factor computed from all four, so their ratios
     * are kept.
     */
    private Transform2D normalize() {
        Guard.check();
        int sum = FixedMath.scaleFixed(28, this.yx);
        sum = FixedMath.add(FixedMath.scaleFixed(28, this.xy), sum);
        sum = FixedMath.add(FixedMath.scaleFixed(28, this.yy), sum);
        int total = FixedMath.add(FixedMath.reduce(sum), FixedMath.scaleFixed(28, this.xx));
        int root = FixedMath.roundFixed(28, total);
        root = FixedMath.reduce(root);
        int scale = FixedMath.divFixed(28, root);
        scale = FixedMath.reduce(scale);
        this.xx = FixedMath.mulFixed(scale, 28, this.xx);
        this.yx = FixedMath.mulFixed(scale, 28, this.yx);
        this.xy = FixedMath.mulFixed(scale, 28, this.xy);
        this.yy = FixedMath.mulFixed(scale, 28, this.yy);
        return this;
    }

    /**
     * Unlike identity(), this resets the instance in place.
     */
    public final void setIdentity() {
        Guard.check();
        this.xx = FixedMath.one(28);
        this.yx = FixedMath.zero();
        this.xy = FixedMath.zero();
        this.yy = FixedMath.zero();
    }

    /**
     * May return a pooled instance. All four fields are overwritten, so values left from earlier
     * use never show through.
     */
    public static Transform2D identity() {
        Transform2D tmp = obtain();
        tmp.xx = FixedMath.one(28);
        tmp.yx = FixedMath.zero();
        tmp.xy = FixedMath.zero();
        tmp.yy = FixedMath.zero();
        return tmp;
    }

    /**
     * Builds rw, rx, ry, rz from vec, combines them with this transform in place, and then
     * normalizes. A vec whose reduced magnitude equals the unit value yields rw = one and rx = ry
     * = rz = zero.
     */
    public final void multiplyBy(Vec3 vec, int precision) {
        Guard.check();

        // Build the components from vec, then combine them with this transform
        int rw = FixedMath.newFixed();
        int rx = FixedMath.newFixed();
        int ry = FixedMath.newFixed();
        int rz = FixedMath.newFixed();
        int len = FixedMath.reduce(vec.magnitudeFixed());
        if (FixedMath.isEqual(FixedMath.unitValue(), len)) {
            rw = FixedMath.one(28);
            rx = FixedMath.zero();
            ry = FixedMath.zero();
            rz = FixedMath.zero();
        }
        else {
            // Conversion shift between scale 28 and precision, e.g. 12 for precision 16.
            int shift = 28 - precision;
            int scaledLen = FixedMath.reduce(FixedMath.shiftLeft(1, len));
            int lower = FixedMath.reduce(FixedMath.shiftDown(precision, scaledLen));
            rw = FixedMath.shiftBack(shift, FixedMath.reduce(FixedMath.shiftUp(precision, scaledLen)));

            int vx = vec.x;
            int vy = vec.y;
            int vz = vec.z;
            int nx = FixedMath.divScaled(len, precision, vx);
            int ny = FixedMath.divScaled(len, precision, vy);
            int nz = FixedMath.divScaled(len, precision, vz);
            int mx = FixedMath.mulFixed(lower, precision, nx);
            int my = FixedMath.mulFixed(lower, precision, ny);
            int mz = FixedMath.mulFixed(lower, precision, nz);

            rx = FixedMath.shiftBack(shift, mx);
            ry = FixedMath.shiftBack(shift, my);
            rz = FixedMath.shiftBack(shift, mz);
        }

        // All four new values are computed from the old fields before any field is stored. Storing
        // one early would feed the new value into the later sums.
        int t1 = FixedMath.mulFixed(this.yx, 28, rx);
        int t2 = FixedMath.add(FixedMath.mulFixed(this.xy, 28, ry), t1);
        int newXx = FixedMath.reduce(FixedMath.sub(FixedMath.reduce(FixedMath.add(FixedMath.mulFixed(this.yy, 28, rz), t2)), FixedMath.mulFixed(this.xx, 28, rw)));

        t1 = FixedMath.mulFixed(this.yx, 28, rw);
        t2 = FixedMath.add(FixedMath.mulFixed(this.xx, 28, rx), t1);
        t2 = FixedMath.add(FixedMath.mulFixed(this.yy, 28, ry), t2);
        int newYx = FixedMath.reduce(FixedMath.sub(FixedMath.mulFixed(this.xy, 28, rz), t2));

        t1 = FixedMath.mulFixed(this.xy, 28, rw);
        t2 = FixedMath.add(FixedMath.mulFixed(this.xx, 28, ry), t1);
        t2 = FixedMath.sub(FixedMath.mulFixed(this.yy, 28, rx), t2);
        int newXy = FixedMath.reduce(FixedMath.add(FixedMath.mulFixed(this.yx, 28, rz), t2));

        t1 = FixedMath.mulFixed(this.yy, 28, rw);
        t2 = FixedMath.add(FixedMath.mulFixed(this.xx, 28, rz), t1);
        t2 = FixedMath.add(FixedMath.mulFixed(this.xy, 28, rx), t2);
        int newYy = FixedMath.reduce(FixedMath.sub(FixedMath.mulFixed(this.yx, 28, ry), t2));

        this.xx = newXx;
        this.yx = newYx;
        this.xy = newXy;
        this.yy = newYy;
        
        // Runs on both branches, including the unit-magnitude case.
        normalize();
    }

    /**
     * Takes a transform from the pool, or creates a new one when the pool is
     * empty.
     */
    private static Transform2D obtain() {
        if (poolTop >= 0) {
            return pool[poolTop--];
        } else {
            return new Transform2D();
        }
    }

    private static Transform2D[] createPool(int n) {
        Transform2D[] arr = new Transform2D[n];
        for (int i = 0; i < n; i++) {
            arr[i] = new Transform2D();
        }
        return arr;
    }

    /**
     * Same arithmetic as applyInverse, which writes into a given Vec3 instead. A change to one
     * formula belongs in both.
     */
    private Vec3 transformCoords(int c0, int c1, int c2, int c3, int precision) {
        int t = FixedMath.mulFixed(this.xx, 28, c1);
        t = FixedMath.sub(FixedMath.mulFixed(this.yx, 28, c0), t);
        t = FixedMath.sub(FixedMath.mulFixed(this.yy, 28, c2), t);
        int rx = FixedMath.add(FixedMath.mulFixed(this.xy, 28, c3), t);
        t = FixedMath.mulFixed(this.xx, 28, c2);
        t = FixedMath.sub(FixedMath.mulFixed(this.xy, 28, c0), t);
        t = FixedMath.add(FixedMath.mulFixed(this.yy, 28, c1), t);
        int ry = FixedMath.sub(FixedMath.mulFixed(this.yx, 28, c3), t);
        t = FixedMath.mulFixed(this.xx, 28, c3);
        t = FixedMath.sub(FixedMath.mulFixed(this.yy, 28, c0), t);
        t = FixedMath.sub(FixedMath.mulFixed(this.xy, 28, c1), t);
        Vec3 result = Vec3.obtainAt(rx, ry, FixedMath.add(FixedMath.mulFixed(this.yx, 28, c2), t));
        int shift = 28 - precision;
        result.x = FixedMath.rescale(shift, result.x);
        result.y = FixedMath.rescale(shift, result.y);
        result.z = FixedMath.rescale(shift, result.z);
        return result;
    }

    /**
     * Counterpart of transformCoords that writes into out. Each component is rescaled by 28 -
     * precision at the end.
     */
    private void applyInverse(int c0, int c1, int c2, int c3, Vec3 out, int precision) {
        int t = FixedMath.mulFixed(this.xx, 28, c1);
        t = FixedMath.sub(FixedMath.mulFixed(this.yx, 28, c0), t);
        t = FixedMath.sub(FixedMath.mulFixed(this.yy, 28, c2), t);
        out.x = FixedMath.add(FixedMath.mulFixed(this.xy, 28, c3), t);
        t = FixedMath.mulFixed(this.xx, 28, c2);
        t = FixedMath.sub(FixedMath.mulFixed(this.xy, 28, c0), t);
        t = FixedMath.add(FixedMath.mulFixed(this.yy, 28, c1), t);
        out.y = FixedMath.sub(FixedMath.mulFixed(this.yx, 28, c3), t);
        t = FixedMath.mulFixed(this.xx, 28, c3);
        t = FixedMath.sub(FixedMath.mulFixed(this.yy, 28, c0), t);
        t = FixedMath.sub(FixedMath.mulFixed(this.xy, 28, c1), t);
        out.z = FixedMath.add(FixedMath.mulFixed(this.yx, 28, c2), t);
        int shift = 28 - precision;
        out.x = FixedMath.rescale(shift, out.x);
        out.y = FixedMath.rescale(shift, out.y);
        out.z = FixedMath.rescale(shift, out.z);
    }

    private Vec3 transformNew(int x, int y, int z, int precision) {
        Vec3 result = Vec3.obtain();
        applyTo(result, x, y, z, precision);
        return result;
    }

    /**
     * x, y and z arrive by value, and each out field is computed only from locals. So out may be
     * the Vec3 the coordinates were read from, as in transformInto(v, v, p).
     */
    public final void applyTo(Vec3 out, int x, int y, int z, int precision) {
        int shift = 28 - precision;
        // Components are first brought from scale 28 down to precision, so both factors of every
        // product below share that precision.
        int qw = FixedMath.reduce(FixedMath.rescale(shift, this.xx));
        int px = FixedMath.reduce(x);
        int py = FixedMath.reduce(y);
        int pz = FixedMath.reduce(z);
        int qx = FixedMath.reduce(FixedMath.rescale(shift, this.yx));
        int qy = FixedMath.reduce(FixedMath.rescale(shift, this.xy));
        int qz = FixedMath.reduce(FixedMath.rescale(shift, this.yy));

        // First pass: combines the point with the four components into tw, tx, ty, tz. The second
        // pass, starting at out.x, combines that result with the components again.
        int t = FixedMath.mulFixed(px, precision, qx);
        t = FixedMath.add(FixedMath.mulFixed(py, precision, qy), t);
        int tw = FixedMath.negate(FixedMath.reduce(FixedMath.add(FixedMath.mulFixed(pz, precision, qz), t)));
        t = FixedMath.mulFixed(px, precision, qw);
        t = FixedMath.add(FixedMath.mulFixed(pz, precision, qy), t);
        int tx = FixedMath.reduce(FixedMath.sub(FixedMath.mulFixed(py, precision, qz), t));
        t = FixedMath.mulFixed(py, precision, qw);
        t = FixedMath.sub(FixedMath.mulFixed(pz, precision, qx), t);
        int ty = FixedMath.reduce(FixedMath.add(FixedMath.mulFixed(px, precision, qz), t));
        t = FixedMath.mulFixed(pz, precision, qw);
        t = FixedMath.add(FixedMath.mulFixed(py, precision, qx), t);
        int tz = FixedMath.reduce(FixedMath.sub(FixedMath.mulFixed(px, precision, qy), t));

        t = FixedMath.mulFixed(qw, precision, tx);
        t = FixedMath.sub(FixedMath.mulFixed(qx, precision, tw), t);
        t = FixedMath.sub(FixedMath.mulFixed(qz, precision, ty), t);
        out.x = FixedMath.add(FixedMath.mulFixed(qy, precision, tz), t);
        t = FixedMath.mulFixed(qw, precision, ty);
        t = FixedMath.sub(FixedMath.mulFixed(qy, precision, tw), t);
        t = FixedMath.add(FixedMath.mulFixed(qz, precision, tx), t);
        out.y = FixedMath.sub(FixedMath.mulFixed(qx, precision, tz), t);
        t = FixedMath.mulFixed(qw, precision, tz);
        t = FixedMath.sub(FixedMath.mulFixed(qz, precision, tw), t);
        t = FixedMath.sub(FixedMath.mulFixed(qy, precision, tx), t);
        out.z = FixedMath.add(FixedMath.mulFixed(qx, precision, ty), t);
    }

    /**
     * Parameter order is xx, yx, xy, yy, which differs from the field declaration order.
     */
    public final void setValues(int xx, int yx, int xy, int yy) {
        Guard.check();
        this.xx = xx;
        this.yx = yx;
        this.xy = xy;
        this.yy = yy;
    }

    /**
     * xx depends only on angle. yx, xy and yy are vec's x, y and z, each multiplied by one factor
     * derived from angle. All four are then rescaled by 28 - precision, so vec is read at
     * precision.
     */
    public final void setFromVector(Vec3 vec, int angle, int precision) {
        int shift = 28 - precision;
        int scaled = FixedMath.reduce(FixedMath.shiftLeft(1, angle));
        int lower = FixedMath.reduce(FixedMath.shiftDown(precision, scaled));
        this.xx = FixedMath.reduce(FixedMath.shiftUp(precision, scaled));
        this.xx = FixedMath.shiftBack(shift, this.xx);
        this.yx = vec.x;
        this.xy = vec.y;
        this.yy = vec.z;
        this.yx = FixedMath.mulFixed(lower, precision, this.yx);
        this.xy = FixedMath.mulFixed(lower, precision, this.xy);
        this.yy = FixedMath.mulFixed(lower, precision, this.yy);
        this.yx = FixedMath.shiftBack(shift, this.yx);
        this.xy = FixedMath.shiftBack(shift, this.xy);
        this.yy = FixedMath.shiftBack(shift, this.yy);
    }

    /**
     * Each component passes through FixedMath.reduce, unlike set(), which copies raw values.
     */
    public Transform2D(Transform2D other) {
        this.xx = FixedMath.reduce(other.xx);
        this.yx = FixedMath.reduce(other.yx);
        this.xy = FixedMath.reduce(other.xy);
        this.yy = FixedMath.reduce(other.yy);
    }

    public Transform2D(Vec3 vec, int angle, int precision) {
        this.xx = FixedMath.newFixed();
        this.yx = FixedMath.newFixed();
        this.xy = FixedMath.newFixed();
        this.yy = FixedMath.newFixed();
        // All four fields are overwritten here.
        this.setFromVector(vec, angle, precision);
    }
}

/**
 * Fixed-point 3x4 affine transform: a 3x3 part plus a translation.
 */
public final class Matrix3 {
    /**
     * Names read mRowColumn: transform combines m00, m01 and m02 with tx for dst.x, and so on for
     * each row.
     */
    public int m21;
    public int tx;
    public int m10;
    public int ty;
    public int m20;
    public int m02;
    public int tz;
    public int m01;
    public int m12;
    public int m22;
    public int m11;
    public int m00 = FixedMath.emptyValue();

    static {
        createArray(20);
    }

    public Matrix3() {
        this.m10 = FixedMath.emptyValue();
        this.m20 = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.m01 = FixedMath.emptyValue();
        this.m11 = FixedMath.emptyValue();
        this.m21 = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.m02 = FixedMath.emptyValue();
        this.m12 = FixedMath.emptyValue();
        this.m22 = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.tx = FixedMath.emptyValue();
        this.ty = FixedMath.emptyValue();
        this.tz = FixedMath.emptyValue();
        FixedMath.emptyValue();
    }

    // writes the transpose of the 3x3 part; the translation is left untouched
    public final void copyTo(Matrix3 other) {
        other.m00 = this.m00;
        other.m01 = this.m10;
        other.m02 = this.m20;
        other.m10 = this.m01;
        other.m11 = this.m11;
        other.m12 = this.m21;
        other.m20 = this.m02;
        other.m21 = this.m12;
        other.m22 = this.m22;
    }

    private static Matrix3[] createArray(int count) {
        Matrix3[] array = new Matrix3[count];
        for (int i = 0; i < count; i++) {
            array[i] = new Matrix3();
        }
        return array;
    }

    /**
     * Each output axis uses one row of the 3x3 part with px, py and pz, then adds its own
     * translation field. scale is passed to every mulShifted alike.
     */
    public final void transform(Vec3 dst, int px, int py, int pz, int scale) {
        int sum = FixedMath.mulShifted(px, scale, this.m00);
        sum = FixedMath.add(FixedMath.mulShifted(py, scale, this.m01), sum);
        sum = FixedMath.add(FixedMath.mulShifted(pz, scale, this.m02), sum);
        dst.x = FixedMath.add(this.tx, sum);
        sum = FixedMath.mulShifted(px, scale, this.m10);
        sum = FixedMath.add(FixedMath.mulShifted(py, scale, this.m11), sum);
        sum = FixedMath.add(FixedMath.mulShifted(pz, scale, this.m12), sum);
        dst.y = FixedMath.add(this.ty, sum);
        sum = FixedMath.mulShifted(px, scale, this.m20);
        sum = FixedMath.add(FixedMath.mulShifted(py, scale, this.m21), sum);
        sum = FixedMath.add(FixedMath.mulShifted(pz, scale, this.m22), sum);
        dst.z = FixedMath.add(this.tz, sum);
    }

    /**
     * Only the diagonal comes from powerOfTwo(shift). Every off-diagonal and translation field is set
     * to zero().
     */
    public final void readFrom(int shift) {
        this.m00 = FixedMath.powerOfTwo(shift);
        this.m11 = FixedMath.powerOfTwo(shift);
        this.m22 = FixedMath.powerOfTwo(shift);
        FixedMath.powerOfTwo(shift);
        this.m10 = FixedMath.zero();
        this.m20 = FixedMath.zero();
        FixedMath.zero();
        this.m01 = FixedMath.zero();
        this.m21 = FixedMath.zero();
        FixedMath.zero();
        this.m02 = FixedMath.zero();
        this.m12 = FixedMath.zero();
        FixedMath.zero();
        this.tx = FixedMath.zero();
        this.ty = FixedMath.zero();
        this.tz = FixedMath.zero();
    }
}

/**
 * Whatever the field names say, the fields form a 3x3 fixed-point matrix and a translation, which
 * interpolateInto applies to a vector. load resets the matrix to powerOfTwo(i) on its diagonal,
 * with zero elsewhere and no translation. copyTo writes the transpose of the 3x3 part into another
 * table and leaves that table's translation unchanged.
 */
public final class ShadeTable {
    private static ShadeTable[] createArray(int i) {
        ShadeTable[] tables = new ShadeTable[i];
        for (int i2 = 0; i2 < i; i2++) {
            tables[i2] = new ShadeTable();
        }
        return tables;
    }

    public int seedValue = FixedMath.emptyValue();
    /**
     * The matrix rows, as interpolateInto reads them, are (seedValue, redMul, greenCoeff),
     * (redCoeff, sizeValue, alphaOffset) and (blueCoeff, alphaCoeff, blueMul); the translation is
     * (redOffset, greenOffset, blueOffset).
     */
    public int greenCoeff;
    public int redCoeff;
    public int redMul;
    public int blueMul;
    public int blueCoeff;
    public int redOffset;
    public int alphaCoeff;
    public int sizeValue;
    public int alphaOffset;
    public int greenOffset;
    public int blueOffset;

    public final void interpolateInto(Vec3 vec3, int i, int i2, int i3, int i4) {
        // i4 is the shift for every product, so it has to match the scale the coefficients were
        // loaded with; for example, x = seedValue*i + redMul*i2 + greenCoeff*i3 + redOffset.
        int mulShifted = FixedMath.mulShifted(i, i4, this.seedValue);
        int mulShifted2 = FixedMath.add(FixedMath.mulShifted(i2, i4, this.redMul), mulShifted);
        int mulShifted3 = FixedMath.add(FixedMath.mulShifted(i3, i4, this.greenCoeff), mulShifted2);
        vec3.x = FixedMath.add(this.redOffset, mulShifted3);
        int mulShifted4 = FixedMath.mulShifted(i, i4, this.redCoeff);
        int mulShifted5 = FixedMath.add(FixedMath.mulShifted(i2, i4, this.sizeValue), mulShifted4);
        int mulShifted6 = FixedMath.add(FixedMath.mulShifted(i3, i4, this.alphaOffset), mulShifted5);
        vec3.y = FixedMath.add(this.greenOffset, mulShifted6);
        int mulShifted7 = FixedMath.mulShifted(i, i4, this.blueCoeff);
        int mulShifted8 = FixedMath.add(FixedMath.mulShifted(i2, i4, this.alphaCoeff), mulShifted7);
        int mulShifted9 = FixedMath.add(FixedMath.mulShifted(i3, i4, this.blueMul), mulShifted8);
        vec3.z = FixedMath.add(this.blueOffset, mulShifted9);
    }

    public ShadeTable() {
        // seedValue is set by its field initializer, and this sets the other eleven fields.
        this.redCoeff = FixedMath.emptyValue();
        this.blueCoeff = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.redMul = FixedMath.emptyValue();
        this.sizeValue = FixedMath.emptyValue();
        this.alphaCoeff = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.greenCoeff = FixedMath.emptyValue();
        this.alphaOffset = FixedMath.emptyValue();
        this.blueMul = FixedMath.emptyValue();
        FixedMath.emptyValue();
        this.redOffset = FixedMath.emptyValue();
        this.greenOffset = FixedMath.emptyValue();
        this.blueOffset = FixedMath.emptyValue();
        FixedMath.emptyValue();
    }

    public final void load(int i) {
        // The three diagonal entries get powerOfTwo(i), and the six off-diagonal entries and the
        // translation are zeroed.
        this.seedValue = FixedMath.powerOfTwo(i);
        this.sizeValue = FixedMath.powerOfTwo(i);
        this.blueMul = FixedMath.powerOfTwo(i);
        FixedMath.powerOfTwo(i);
        this.redCoeff = FixedMath.zero();
        this.blueCoeff = FixedMath.zero();
        FixedMath.zero();
        this.redMul = FixedMath.zero();
        this.alphaCoeff = FixedMath.zero();
        FixedMath.zero();
        this.greenCoeff = FixedMath.zero();
        this.alphaOffset = FixedMath.zero();
        FixedMath.zero();
        this.redOffset = FixedMath.zero();
        this.greenOffset = FixedMath.zero();
        this.blueOffset = FixedMath.zero();
    }

    public final void copyTo(ShadeTable other) {
        // Each off-diagonal pair is swapped across the diagonal. other must be a different table,
        // because copying into this would overwrite an entry before its partner is read.
        other.seedValue = this.seedValue;
        other.redMul = this.redCoeff;
        other.greenCoeff = this.blueCoeff;
        other.redCoeff = this.redMul;
        other.sizeValue = this.sizeValue;
        other.alphaOffset = this.alphaCoeff;
        other.blueCoeff = this.greenCoeff;
        other.alphaCoeff = this.alphaOffset;
        other.blueMul = this.blueMul;
    }

    static {
        createArray(20);
    }
}

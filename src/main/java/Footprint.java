/**
 * Holds a fixed-point point (stepX, stepY) with origin and extent fields, and measures squared
 * distance from other points to it.
 */
public class Footprint {
    public int originX;
    public int originY;
    public int stepX;
    public int stepY;
    public int extentX;
    public int extentY;
    public int width;

    public Footprint(int i, int i2, int i3) {
        this.width = i;
        // Every field starts at emptyValue and only the step pair is then set from the arguments,
        // so origin and extent stay empty.
        this.originX = FixedMath.emptyValue();
        this.originY = FixedMath.emptyValue();
        this.stepX = FixedMath.emptyValue();
        this.stepY = FixedMath.emptyValue();
        this.extentX = FixedMath.emptyValue();
        this.extentY = FixedMath.emptyValue();
        this.stepX = i2;
        this.stepY = i3;
    }

    public boolean isSolid() {
        return false;
    }

    public final int offsetOf(int i, int i2) {
        int subtract = FixedMath.subtract(this.stepX, i);
        int normalizeValue = FixedMath.normalizeValue(subtract);
        int subtract2 = FixedMath.subtract(this.stepY, i2);
        int normalizeValue2 = FixedMath.normalizeValue(subtract2);
        // Returns the squared distance with no square root: offsets of 3 and 4 give 25, so any
        // radius compared against it must also be squared.
        int square = FixedMath.square(16, normalizeValue);
        int add = FixedMath.add(FixedMath.square(16, normalizeValue2), square);
        return FixedMath.normalizeValue(add);
    }

    public final boolean matches(int i, int i2, int i3) {
        // Compares i3 with the squared distance from offsetOf; isAtMost sets which way the test
        // goes.
        return FixedMath.isAtMost(i3, offsetOf(i, i2));
    }
}

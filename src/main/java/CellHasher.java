/**
 * Holds a reference point and decides whether a given point is close enough to it, by comparing
 * the point's squared distance, computed with FixedMath, against a stored value. The constructor
 * sets kind, offsetX, sizeY and offsetY; the hash and step fields keep FixedMath.emptyValue().
 */
public class CellHasher {
    public int hashA;
    public int hashB;
    public int hashC;
    public int kind;
    public int offsetX;
    public int sizeY;
    public int offsetY;
    public int stepA;
    public int stepB;
    public int stepD;
    public int stepC;
    public int stepF;
    public int stepE;

    public CellHasher(int kind, int offsetX, int sizeY, int offsetY) {
        this.kind = kind;
        this.hashA = FixedMath.emptyValue();
        this.hashB = FixedMath.emptyValue();
        this.hashC = FixedMath.emptyValue();
        this.offsetX = FixedMath.emptyValue();
        this.sizeY = FixedMath.emptyValue();
        this.offsetY = FixedMath.emptyValue();
        this.stepA = FixedMath.emptyValue();
        this.stepB = FixedMath.emptyValue();
        this.stepC = FixedMath.emptyValue();
        this.stepD = FixedMath.emptyValue();
        this.stepE = FixedMath.emptyValue();
        this.stepF = FixedMath.emptyValue();
        this.offsetX = offsetX;
        this.sizeY = sizeY;
        this.offsetY = offsetY;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * The squared distance from (x, y) to (offsetX, offsetY): each difference is squared and the
     * two are added.
     */
    public final int computeHash(int x, int y) {
        // Each difference is normalized before FixedMath.square is applied, and the sum is
        // normalized again.
        int sx = FixedMath.normalizeValue(FixedMath.subtract(this.offsetX, x));
        int sy = FixedMath.normalizeValue(FixedMath.subtract(this.offsetY, y));
        int scaledX = FixedMath.square(16, sx);
        return FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, sy), scaledX));
    }

    public final boolean matchesAt(int x, int y, int stored) {
        // The stored value is compared against the squared distance rather than the distance
        // itself, so it must be given in squared units.
        return FixedMath.isAtMost(stored, this.computeHash(x, y));
    }
}

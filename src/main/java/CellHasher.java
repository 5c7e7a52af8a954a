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
        this.hashA = FixedMath.newValue();
        this.hashB = FixedMath.newValue();
        this.hashC = FixedMath.newValue();
        this.offsetX = FixedMath.newValue();
        this.sizeY = FixedMath.newValue();
        this.offsetY = FixedMath.newValue();
        this.stepA = FixedMath.newValue();
        this.stepB = FixedMath.newValue();
        this.stepC = FixedMath.newValue();
        this.stepD = FixedMath.newValue();
        this.stepE = FixedMath.newValue();
        this.stepF = FixedMath.newValue();
        // The newValue() results for these three fields are replaced by the arguments here; kind
        // and the hash and step fields keep what was set above.
        this.offsetX = offsetX;
        this.sizeY = sizeY;
        this.offsetY = offsetY;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Depends only on the differences offsetX - x and offsetY - y, each passed through scale(16,
     * ...) before the two are multiplied.
     */
    public final int computeHash(int x, int y) {
        int sx = FixedMath.truncate(FixedMath.subtract(this.offsetX, x));
        int sy = FixedMath.truncate(FixedMath.subtract(this.offsetY, y));
        int scaledX = FixedMath.scale(16, sx);
        return FixedMath.truncate(FixedMath.multiply(FixedMath.scale(16, sy), scaledX));
    }

    public final boolean matchesAt(int x, int y, int stored) {
        return FixedMath.matches(stored, this.computeHash(x, y));
    }
}

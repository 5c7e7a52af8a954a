/**
 * Declares an indexed set of cells with per-index coordinate reads, two placement setters taking a
 * ClipRegion and flip or mirror flags, and a count, plus a plain cast helper.
 */
public abstract class PixelSource {

    public abstract short getX(int i);

    public abstract short getY(int i);

    public abstract void setCellSimple(int i, ClipRegion r, short x, short y, boolean flipH, boolean flipV);

    public abstract void setCell(int i, ClipRegion r, short dx, short dy, short w, short h, boolean flipH, boolean flipV, boolean mirrorH, boolean mirrorV);

    public abstract int size();

    public static PixelSource cast(Object o) {
        return (PixelSource) o;
    }
}

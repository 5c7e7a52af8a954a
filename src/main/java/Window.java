/**
 * A CellHasher holding a window id, a size and five Segments, each built anew from a constructor
 * argument; the three hash fields take anchorA, zero and anchorB.
 */
public final class Window extends CellHasher {
    public int index;
    public Segment bodyBlock;
    public Segment headerBlock;
    public Segment footerBlock;
    public Segment trailerBlock;
    public Segment extraBlock;
    public int width;
    public int height;

    public Window(int winId, int type, int hashKey, Segment first, Segment last,
                  Segment headPart, Segment tailPart, Segment middlePart,
                  int slotId, int depth, int anchorA, int anchorB) {
        super(-1, type, FixedMath.zero(), hashKey);
        index = winId;
        width = FixedMath.powerOfTwo(16);
        height = FixedMath.powerOfTwo(16);
        // first feeds headerBlock, last bodyBlock, headPart footerBlock, tailPart trailerBlock and
        // middlePart extraBlock.
        headerBlock = new Segment(first);
        bodyBlock = new Segment(last);
        footerBlock = new Segment(headPart);
        trailerBlock = new Segment(tailPart);
        extraBlock = new Segment(middlePart);
        hashA = anchorA;
        hashB = FixedMath.zero();
        hashC = anchorB;
        // These replace the powerOfTwo sizes set earlier, so the window ends up slotId wide and
        // depth high.
        width = slotId;
        height = depth;
    }

    public static int getTypeCode() {
        return FixedMath.toRaw(6658);
    }

    public static int getFlagsCode() {
        return FixedMath.toRaw(3829);
    }
}

/**
 * A rect is a short[4] holding {x, y, width, height}.
 */
public final class Rect {

 
 public static boolean intersects(short r1l, short r1t, short r1w, short r1h, short r2l, short r2t, short r2w, short r2h) {
  // Edges are inclusive, so touching rects intersect: (0,0,10,10) and (10,0,5,5) do. The sums are
  // computed in int and do not wrap.
  if ((r2l + r2w >= r1l) && (r2t + r2h >= r1t) && (r1l + r1w >= r2l)
    && (r1t + r1h >= r2t)) {
   return true;
  }
  return false;
 }

 public static boolean contains(short r1l, short r1t, short r1w, short r1h,
   short r2l, short r2t, short r2w, short r2h) {
  // The right and bottom edges are left + width - 1, truncated to 16 bits, so large sums wrap. A
  // zero width gives left - 1.
  if (r2l >= r1l && r2t >= r1t && ((short) ((r2l + r2w) - 1) <= (short) ((r1l + r1w) - 1))
    && ((short) ((r2t + r2h) - 1) <= (short) ((r1t + r1h) - 1))) {
   return true;
  }
  return false;
 }

 /** Returns right edge of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the right edge of the given rect.
  */
 public static short getRight(short[] rect) {
  // With x 5 and width 10 this returns 14, the last column inside the rect.
  return (short) (Rect.getX(rect) + Rect.getWidth(rect) - 1);
 }

 /** Returns bottom edge value of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the bottom edge of the given rect.
  */
 public static short getBottom(short[] rect) {
  return (short) (Rect.getY(rect) + Rect.getHeight(rect) - 1);
 }

 /** Returns width of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the width of the given rect.
  */
 public static short getWidth(short[] rect) {
  return rect[2];
 }

 /** Returns height of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the height of the given rect.
  */
 public static short getHeight(short[] rect) {
  return rect[3];
 }

 /** Returns Y location of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the Y location value of the given rect.
  */
 public static short getY(short[] rect) {
  return rect[1];
 }

 /** Returns X location of given rect
  *
  *  @param[in] rect Input rect
  *
  *  @return returns the X location value of the given rect.
  */
 public static short getX(short[] rect) {
  return rect[0];
 }

 /** Sets Y location of given rect
  *
  *  @param newY The vertical offset to set.
  *  @param rect The rect to change.
  */
 public static void setY(int newY, short[] rect) {
  // Values outside the short range are truncated to 16 bits.
  rect[1] = (short) newY;
 }

 /** Sets X location of given rect
  * 
  *  @param newX the left offset to set.
  *  @param rect the rect to change.
  */
 public static void setX(int newX, short[] rect) {
  rect[0] = (short) newX;
 }

 /** Move rect by given dx,dy values
  *
  *  @param[in] dx Horizontal offset amount to move.
  *  @param[in] dy Vertical offset amount to move.
  *  @param[in, out] rect rect to change.
  */
 public static void move(int dx, int dy, short[] rect) {
  // Moves wrap at 16 bits like setX and setY.
  Rect.setX((short) (Rect.getX(rect) + dx), rect);
  Rect.setY((short) (Rect.getY(rect) + dy), rect);
 }

 /** Make a rect construct with given initial values
  * 
  *  @param l Left edge offset.
  *  @param t Top edge offset.
  *  @param w Width
  *  @param h Height
  */
 public static short[] makeRect(short l, short t, short w, short h) {
  short[] rect = new short[4];
  rect[0] = l;
  rect[1] = t;
  rect[2] = w;
  rect[3] = h;
  return rect;
 }

 /** Copy Rect
  *
  *  @param[in] From rect to copy.
  */
 public static short[] copyRect(short[] From) {
  // Returns a new array, so later changes to From do not affect it.
  short[] copy = new short[4];
  copy[0] = Rect.getX(From);
  copy[1] = Rect.getY(From);
  copy[2] = Rect.getWidth(From);
  copy[3] = Rect.getHeight(From);
  return copy;
 }

}

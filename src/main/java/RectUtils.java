/**
 * Helpers treating a rectangle as a four-element short array of x, y, width and height; setters
 * and move truncate to short.
 */
public final class RectUtils {
   public static short[] createRect(short x, short y, short width, short height) {
      short[] r = new short[]{x, y, width, height};
      return r;
   }

   public static short[] copyRect(short[] rect) {
      short[] r = new short[]{getX(rect), getY(rect), getWidth(rect), getHeight(rect)};
      return r;
   }

   /**
    * Edges are inclusive, so rectangles that only touch count as overlapping: A at x 0 width 10
    * and B at x 10 pass.
    */
   public static boolean overlaps(short xA, short yA, short widthA, short heightA, short xB, short yB, short widthB, short heightB) {
      return xB + widthB >= xA && yB + heightB >= yA && xA + widthA >= xB && yA + heightA >= yB;
   }

   /**
    * Compares last pixels: a container at 0, 0 sized 10 holds a rect at 5, 5 sized 5, whose right
    * is 9, but not one sized 6, whose right is 10.
    */
   public static boolean contains(short containerX, short containerY, short containerWidth, short containerHeight, short x, short y, short width, short height) {
      return x >= containerX && y >= containerY && (short)(x + width - 1) <= (short)(containerX + containerWidth - 1) && (short)(y + height - 1) <= (short)(containerY + containerHeight - 1);
   }

   public static short getX(short[] rect) {
      return rect[0];
   }

   public static short getY(short[] rect) {
      return rect[1];
   }

   public static short getWidth(short[] rect) {
      return rect[2];
   }

   public static short getHeight(short[] rect) {
      return rect[3];
   }

   /**
    * Inclusive last column: x 2 and width 3 give 4.
    */
   public static short getRight(short[] rect) {
      return (short)(getX(rect) + getWidth(rect) - 1);
   }

   public static short getBottom(short[] rect) {
      return (short)(getY(rect) + getHeight(rect) - 1);
   }

   public static void move(int dx, int dy, short[] rect) {
      setX((short)(getX(rect) + dx), rect);
      setY((short)(getY(rect) + dy), rect);
   }

   public static void setX(int x, short[] rect) {
      rect[0] = (short)x;
   }

   public static void setY(int y, short[] rect) {
      rect[1] = (short)y;
   }
}

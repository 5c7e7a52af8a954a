/**
 * Fixed-point edge that stores a normalized direction (scaleX, scaleY) and projects points onto
 * it. transformPoint returns the dot product of the point's offset from (stepX, stepY) with that
 * direction, signed or absolute. The copy constructor duplicates the width, the base point and the
 * direction.
 */
public final class Edge extends Footprint {
  public int scaleX = FixedMath.emptyValue();
  public int scaleY = FixedMath.emptyValue();

  public Edge(Edge other) {
    super(other.width, other.stepX, other.stepY);
    scaleX = other.scaleX;
    scaleY = other.scaleY;
  }

  public Edge(int width, int x1, int y1, int dirX, int dirY) {
    super(width, x1, y1);
    // Unit vector along (dirX, dirY)
    int xSquared = FixedMath.square(16, dirX);
    int ySquared = FixedMath.square(16, dirY);
    int xySquared = FixedMath.add(ySquared, xSquared);
    int xyLength = FixedMath.sqrtFixed(16, xySquared);
    int orthoLength = FixedMath.normalizeValue(xyLength);
    // Each component is multiplied by the reciprocal of the vector's length, which normalizes it.
    int orthoReciprocal = FixedMath.reciprocalOf(16, orthoLength);
    scaleX = FixedMath.mulShifted(orthoReciprocal, 16, dirX);
    scaleY = FixedMath.mulShifted(orthoReciprocal, 16, dirY);
  }

  public final int transformPoint(int x, int y, boolean absolute) {
    int x0 = FixedMath.normalizeValue(FixedMath.subtract(x, stepX));
    int y0 = FixedMath.normalizeValue(FixedMath.subtract(y, stepY));
    int x1 = FixedMath.mulShifted(scaleX, 16, x0);
    int y1 = FixedMath.mulShifted(scaleY, 16, y0);
    // The sum of the two products is the projection; absolute drops its sign.
    int score = FixedMath.normalizeValue(FixedMath.add(y1, x1));
    return absolute ? FixedMath.absolute(score) : score;
  }

}

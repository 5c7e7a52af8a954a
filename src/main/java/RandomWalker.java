public final class RandomWalker extends CellHasher {

  /**
   * Modes 0 and 1 give a fixed x step, modes 2 and 3 a fixed y step;
   * modes 1 and 3 use the negated step.
   */
  public int mode;

  public int value;

  public RandomWalker(int controlStretchTag, int pos, int interp) {
    super(controlStretchTag, FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
    mode = pos;
    // interp is stored in fixed-point form.
    value = FixedMath.toFixed(interp);
  }

  public final int nextX() {
    // Any mode other than 0 or 1 gives no x step; the step size is 16 either way.
    int xMove = FixedMath.toFixed(FixedMath.zero());
    if (mode == 0) {
      xMove = FixedMath.powerOfTwo(16);
    } else if (mode == 1) {
      xMove = FixedMath.negate(FixedMath.powerOfTwo(16));
    }
    return xMove;
  }
  public final int nextY() {
    // Any mode other than 2 or 3 gives no y step.
    int yMove = FixedMath.toFixed(FixedMath.zero());
    if (mode == 2) {
      yMove = FixedMath.powerOfTwo(16);
    } else if (mode == 3) {
      yMove = FixedMath.negate(FixedMath.powerOfTwo(16));
    }
    return yMove;
  }

  
}

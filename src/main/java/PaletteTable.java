/**
 * Reduces a pivot and two biases to one fixed-point value through a 27-cell table. computeTable
 * maps each input through mixValue at three centres, fills every 3x3x3 cell with the largest of
 * its three results and a weight from rightSource, then returns checksum over all cells. Both
 * sources come from the constructor and must hold every index read; the random initial arrays are
 * overwritten by each computeTable.
 */
public final class PaletteTable {
  public IntArrayList leftSource;
  public IntArrayList rightSource;
  public int[] cells = FixedMath.randomInts(27);
  public int[] weights = FixedMath.randomInts(27);

  public final int evaluateInverse(int value) {
    return mixValue(FixedMath.normalizeValue(FixedMath.negate(value)), FixedMath.toRaw(-34878), FixedMath.toRaw(6554));
  }

  public final int computeTable(int pivot, int rightBias, int leftBias) {
    // left is built from rightBias and right from leftBias, each scaled by 100 first.
    int left = FixedMath.normalizeValue(FixedMath.multiply(100, rightBias));
    int right = FixedMath.normalizeValue(FixedMath.multiply(100, leftBias));
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        for (int k = 0; k < 3; k++) {
          int rowFactor = FixedMath.normalizeValue(deltaForLevelAlt(pivot, i));
          int leftFactor = FixedMath.normalizeValue(deltaForLevel(left, j));
          int rightFactor = FixedMath.normalizeValue(deltaForLevelShared(right, k));
          // Row-major index 9i+3j+k: i=1, j=2, k=0 gives 15, so each of the 27 slots is written
          // once.
          int idx = (((i * 3) + j) * 3) + k;
          cells[idx] = clampPair(rowFactor, leftFactor, rightFactor);
          weights[idx] = levelToCode(lookup(i, j, k));
        }
      }
    }
    return checksum();
  }
  private int mixValue(int center, int destination, int factor) {
    int step = FixedMath.normalizeValue(FixedMath.divideShifted(factor, 16, FixedMath.subtract(destination, center)));
    int abs = step;
    boolean negative = FixedMath.isNegative(abs);
    if (negative) {
      abs = FixedMath.negate(abs);
    }
    // When this isAtLeast test against 4 in 16-bit fixed point holds, the result saturates without
    // a table read: zero for a negative step, one otherwise.
    if (FixedMath.isAtLeast(FixedMath.shiftLeftFixed(4, 16), abs)) {
      if (negative) {
        return FixedMath.zero();
      }
      return FixedMath.powerOfTwo(16);
    }
    // The tens-and-units split rebuilds the same integer n: n=47 gives 40+7=47, so leftSource is
    // read at n; a negative step then subtracts one from the value.
    int index = ((FixedMath.shiftRight(16, FixedMath.multiply(100, abs)) / 10) * 10)
        + (FixedMath.shiftRight(16, FixedMath.multiply(100, abs)) % 10);
    int value = FixedMath.toRaw(leftSource.getAt(index));
    if (negative) {
      return FixedMath.subtract(value, FixedMath.powerOfTwo(16));
    }
    return value;
  }
  private int deltaForLevel(int value, int level) {
    switch (level) {
      case 0:
        return mixValue(value, FixedMath.zero(), FixedMath.shiftLeftFixed(22, 16));
      case 1:
        return mixValue(value, FixedMath.shiftLeftFixed(80, 16), FixedMath.shiftLeftFixed(22, 16));
      case 2:
        return mixValue(value, FixedMath.shiftLeftFixed(160, 16), FixedMath.shiftLeftFixed(22, 16));
      default:
        return FixedMath.minValue(16);
    }
  }
  private int deltaForLevelShared(int value, int level) {
    return deltaForLevel(value, level);
  }
  private int deltaForLevelAlt(int value, int level) {
    // The pivot uses centres 180, 135 and 90, while the biases use 0, 80 and 160, all with factor
    // 22.
    switch (level) {
      case 0:
        return mixValue(value, FixedMath.shiftLeftFixed(180, 16), FixedMath.shiftLeftFixed(22, 16));
      case 1:
        return mixValue(value, FixedMath.shiftLeftFixed(135, 16), FixedMath.shiftLeftFixed(22, 16));
      case 2:
        return mixValue(value, FixedMath.shiftLeftFixed(90, 16), FixedMath.shiftLeftFixed(22, 16));
      default:
        return FixedMath.minValue(16);
    }
  }
  /**
   * Maps 25, 50, 75 and 100 to a quarter, half, three quarters and one in 16-bit fixed point; any
   * other value gives minValue.
   */
  private static int levelToCode(int value) {
    switch (value) {
      case 25:
        return FixedMath.quarter(16);
      case 50:
        return FixedMath.half(16);
      case 75:
        return FixedMath.threeQuarters(16);
      case 100:
        return FixedMath.powerOfTwo(16);
      default:
        return FixedMath.minValue(16);
    }
  }
  private static int clampPair(int baseline, int left, int right) {
    // Keeps the larger of left and right, normalizes it, then raises it to baseline, so the cell
    // is the maximum of all three factors.
    if (FixedMath.isLess(right, left)) {
      right = left;
    }
    int size = FixedMath.normalizeValue(right);
    if (FixedMath.isLess(size, baseline)) {
      return baseline;
    }
    return size;
  }

  private int lookup(int depth, int row, int col) {
    return rightSource.getAt((((depth * 3) + row) * 3) + col);
  }
  private int checksum() {
    int sumVal = FixedMath.normalizeValue(FixedMath.zero());
    int sumWeight = FixedMath.normalizeValue(FixedMath.zero());
    for (int i = 0; i < 27; i++) {
      sumWeight = FixedMath.add(FixedMath.mulShifted(weights[i], 16, cells[i]), sumWeight);
      sumVal = FixedMath.add(cells[i], sumVal);
    }
    return FixedMath.divideShifted(sumVal, 16, sumWeight);
  }

  public PaletteTable(IntArrayList left, IntArrayList right) {
    leftSource = left;
    rightSource = right;
  }
}

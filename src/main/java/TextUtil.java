/**
 * Static helpers for selection lists, byte strings and fixed-point values. insertItem and
 * removeItem shift children by one slot, place each child at its index times the item height, and
 * lay the list out again. measureRange returns fixed results for the two clamped extremes of a
 * vector product and uses roundValue between them, with the sign of a cross term choosing the
 * side.
 */
public final class TextUtil {
  /**
   * Maps codes 8, 6, 4 and 9 to 1 through 4; any other code maps to 0.
   */
  public static int codeToIndex(short code) {
    if (code == 8) {
      return 1;
    } else if (code == 6) {
      return 2;
    } else if (code == 4) {
      return 3;
    } else if (code == 9) {
      return 4;
    } else {
      return 0;
    }
  }

  public static int findIndex(SelectionList list, int key) {
    int count = list.getCount();
    for (int i = 0; i < count; i++) {
      if (list.getItem(i).mode == key) {
        return i;
      }
    }
    // Returns -1 when no item has that mode.
    return -1;
  }

  public static void insertItem(SelectionList list, ControlRouter item, int idx) {
    item.setVisible(true);
    int count = list.getCount();
    list.childCount = (count + 1);
    // Shift later items down one slot
    short g = item.height;
    // Walks from the end so each item moves before its slot is overwritten. For example, inserting
    // at 1 into three items moves 2 to 3, then 1 to 2.
    for (int i = count; i > idx; i--) {
      list.setChild(i, list.childAt(i - 1));
      list.childAt(i).setPosition((short) 0, (short) (i * g));
    }
    list.setChild(idx, item);
    item.setPosition((short) 0, (short) (idx * g));
    list.layoutChildren();
  }

  public static void removeItem(SelectionList list, int idx) {
    list.childAt(idx).setVisible(false);
    int count = list.getCount();
    // Shift later items up one slot
    int i;
    // The row height comes from the removed item and is applied to every row that moves.
    short g = list.childAt(idx).height;
    for (i = idx; i < count - 1; i++) {
      list.setChild(i, list.childAt(i + 1));
      list.childAt(i).setPosition((short) 0, (short) (i * g));
    }
    list.childCount = (count - 1);
    list.layoutChildren();
  }

  public static void flushBuffer(Ticker ticker) {
    ticker.reset();
    ticker.refresh();
  }

  public static ByteString trimSpaces(ByteString text) {
    ByteString trimmed = new ByteString(text);
    while (trimmed.length() > 0 && trimmed.byteAt(0) == ' ') {
      trimmed.removeAt(0);
    }
    int index = trimmed.length() - 1;
    // An all-space string ends up empty, leaving index at -1.
    while (index >= 0 && trimmed.byteAt(index) == ' ') {
      trimmed.removeAt(index);
      index = trimmed.length() - 1;
    }
    return trimmed;
  }

  /**
   * Number of fraction bits passed to every FixedMath call here.
   */
  private static final int TRIG_BITS = 16;

  public static int measureRange(Vec3 vec1, Vec3 vec2) {
    FixedMath.emptyValue();
    int v1v2Cross = FixedMath.normalizeValue(vec1.mixWith(vec2, TRIG_BITS));
    // Values past powerOfTwo(TRIG_BITS) or its negation give fixed results without calling
    // roundValue.
    if (FixedMath.isAtLeast(FixedMath.powerOfTwo(TRIG_BITS), v1v2Cross)) {
      return FixedMath.zero();
    } else if (FixedMath.isAtMost(FixedMath.negate(FixedMath.powerOfTwo(TRIG_BITS)), v1v2Cross)) {
      return FixedMath.scaleByConstant(TRIG_BITS);
    } else {
      int dist = roundValue(v1v2Cross);
      int v1Cross = FixedMath.mulShifted(vec2.x, TRIG_BITS, vec1.z);
      int v2Cross = FixedMath.mulShifted(vec2.z, TRIG_BITS, vec1.x);
      // When vec2.z*vec1.x - vec2.x*vec1.z is negative, doubled(TRIG_BITS) is subtracted.
      if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.subtract(v2Cross, v1Cross)))) {
        dist = FixedMath.subtract(dist, FixedMath.doubled(TRIG_BITS));
      }
      return dist;
    }
  }

  private static int clampValue(int trig) {
    if (FixedMath.isGreater(FixedMath.powerOfTwo(TRIG_BITS), trig)) {
      return FixedMath.powerOfTwo(TRIG_BITS);
    } else if (FixedMath.isLess(FixedMath.negate(FixedMath.powerOfTwo(TRIG_BITS)), trig)) {
      return FixedMath.negate(FixedMath.powerOfTwo(TRIG_BITS));
    } else {
      return trig;
    }
  }

  public static int roundValue(int trig) {
    int bounded = clampValue(trig);
    int rad;
    // Negative inputs are reflected as -(scaleByConstant - expApprox(|x|)), so expApprox is only
    // given non-negative values.
    if (FixedMath.isNegative(bounded)) {
      int absTrig = FixedMath.negate(bounded);
      int base = FixedMath.expApprox(TRIG_BITS, absTrig);
      rad = FixedMath.negate(FixedMath.subtract(FixedMath.scaleByConstant(TRIG_BITS), base));
    } else {
      rad = FixedMath.expApprox(TRIG_BITS, bounded);
    }
    return FixedMath.normalizeValue(rad);
  }
}

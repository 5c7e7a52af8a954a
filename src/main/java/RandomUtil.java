// 최소/최대, 비교 헬퍼와 LCG 난수
public final class RandomUtil {

  public static short minShort(short a, short b) {
    short min = a;
    if (a < b) {
      min = a;
    }
    else {
      min = b;
    }
    return min;
  }

  public static int minInt(int a, int b) {
    int min = a;
    if (a < b) {
      min = a;
    }
    else {
      min = b;
    }
    return min;
  }

  public static short maxShort(short a, short b) {
    short max = a;
    if (a > b) {
      max = a;
    }
    else {
      max = b;
    }
    return max;
  }

  public static int maxInt(int a, int b) {
    int max = a;
    if (a > b) {
      max = a;
    }
    else {
      max = b;
    }
    return max;
  }

  /**
   * Returns max when FixedMath.isGreater(v, max) holds, otherwise v, so v is capped from above at
   * max.
   */
  public static int clampMin(int max, int v) {
    if (FixedMath.isGreater(v, max)) return max;
    return v;
  }

  public static int clampMax(int a, int b) {
    // Returns a when b is less than a, otherwise b, so b is raised to at least a.
    if (FixedMath.isLess(b, a) ) {
      return a;
    }
    return b;
  }

  // [low, high] 범위 난수
  public static short randomShort(short low, short high) {
    if (high == low) {
      return low;
    }
    // Example: low 3 and high 5 give nextRandom() % 3 in 0 to 2, so results 3, 4 or 5; equal
    // bounds return low without advancing the seed.
    return (short)(low + ( nextRandom() % (high - low + 1)));
  }

  public static void setSeed(int v) {
    GameContext.getInstance().randomSeed = v;
  }

  // LCG 한 단계 진행 후 15비트 반환
  private static int nextRandom() {
    int seed = GameContext.getInstance().randomSeed;
    // Multiplication and addition wrap in 32-bit int arithmetic, and bits 16 to 30 of the new seed
    // are returned, a value from 0 to 32767. Example: seed 0 becomes 2531011 and returns 38. The
    // seed lives in the shared GameContext, so setSeed affects every caller.
    seed = seed * 214013 + 2531011;
    GameContext.getInstance().randomSeed = seed;
    return (seed >> 16) & 0x7fff;
  }
}

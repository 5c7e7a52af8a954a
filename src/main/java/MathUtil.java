/**
 * Static integer helpers. These include a seeded pseudo-random source whose state lives in
 * GameState2.instance().randomSeed, so setSeed repeats a sequence.
 */
public final class MathUtil
{
  public static int absInt(int value)
  {
    return value < 0 ? -value : value;
  }
  
  public static int minInt(int a, int b)
  {
    return FixedMath.isGreater(a, b) ? a : b;
  }
  
  public static int maxInt(int a, int b)
  {
    return FixedMath.isLess(a, b) ? a : b;
  }
  
  public static int wrapIndex(int index, int modulus)
  {
    // Example: index -1 with modulus 5 gives -1, then 4. A modulus of 0 throws
    // ArithmeticException.
    int result = index % modulus;
    if (result < 0) {
      result += modulus;
    }
    return result;
  }
  
  // Linear congruential generator; returns 15 random bits
  private static int nextRandom()
  {
    int next = GameState2.instance().randomSeed * 214013 + 2531011;
    GameState2.instance().randomSeed = next;
    return next >> 16 & 0x7FFF;
  }
  
  public static void setSeed(int seed)
  {
    GameState2.instance().randomSeed = seed;
  }
  
  public static short randomShort(short min, short max)
  {
    // Equal bounds return at once without advancing the seed.
    if (max == min) {
      return min;
    }
    // Example: min 3 and max 7 give bound 5, so results fall in 3..7.
    int bound = max - min + 1;
    int randomValue = nextRandom();
    int resultValue = min + randomValue % bound;
    return (short)resultValue;
  }
  
  public static short minShort(short a, short b)
  {
    return a < b ? a : b;
  }
  
  public static int minOf(int a, int b)
  {
    return a < b ? a : b;
  }
  
  public static short maxShort(short a, short b)
  {
    return a > b ? a : b;
  }
  
  public static int maxOf(int a, int b)
  {
    return a > b ? a : b;
  }
}

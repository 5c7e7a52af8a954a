/**
 * Footprint created at zero whose two methods return FixedMath.powerOfTwo(16) or its negation by
 * mode: 0 and 1 for randomTimeA, 2 and 3 for randomTimeB, normalized zero otherwise. The offset is
 * normalized once at construction.
 */
public final class RandomTimer extends Footprint {
   public int mode;
   public int offset;

   public final int randomTimeA() {
      int result = FixedMath.normalizeValue(FixedMath.zero());
      if(this.mode == 0) {
         result = FixedMath.powerOfTwo(16);
      } else if(this.mode == 1) {
         result = FixedMath.negate(FixedMath.powerOfTwo(16));
      }

      return result;
   }

   public final int randomTimeB() {
      int result = FixedMath.normalizeValue(FixedMath.zero());
      if(this.mode == 2) {
         result = FixedMath.powerOfTwo(16);
      } else if(this.mode == 3) {
         result = FixedMath.negate(FixedMath.powerOfTwo(16));
      }

      return result;
   }

   public RandomTimer(int c, int mode, int offset) {
      super(c, FixedMath.zero(), FixedMath.zero());
      this.mode = mode;
      this.offset = FixedMath.normalizeValue(offset);
   }
}

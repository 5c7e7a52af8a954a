/**
 * Integrates a body's motion in fixed point, with extentX/extentY as velocity, stepX/stepY as the
 * integrated position and originX/originY as a second, saved position. flags works as a bit set:
 * it becomes 1 when velocity reaches zero, 2 when a nonzero velocity is set, 4 while braking, and
 * starts at 2048. stepTo advances one time step, first applying friction along the velocity and,
 * once slow enough, switching to a fixed braking deceleration until the body stops. setExtent and
 * addExtent rerun the rest-or-move decision, and writeState/readState serialize flags and the step
 * position in the same order.
 */
public final class PhysicsBody extends Footprint {
   /**
    * Either -1 or the speed band -1..2 from computeClass; set back to -1 whenever the body stops.
    */
   public int state;
   public Segment target;
   /**
    * Tested by masks: 70 covers bits 2, 4 and 64, 7 covers 1, 2 and 4, and 2112 covers 64 and
    * 2048.
    */
   public int flags = 2048;
   public int sensorMask;
   public boolean hasHit;
   public boolean dirty;
   public int offsetX;
   /**
    * Holds the braking budget set when braking starts; each braking step updates it with
    * FixedMath.subtract by delta.
    */
   public int offsetY;

   /**
    * Writes flags, stepX, stepY; readState must read them back in this order.
    */
   public final void writeState(PacketBuffer buffer) {
      buffer.writeInt(this.flags);
      buffer.writeInt(this.stepX);
      buffer.writeInt(this.stepY);
   }

   public final void readState(PacketBuffer buffer) {
      this.flags = buffer.readInt();
      // Both coordinates go through toRaw and setPosition, so origin and step end up equal.
      this.setPosition(FixedMath.toRaw(buffer.readInt()), FixedMath.toRaw(buffer.readInt()));
   }

   public final boolean isSolid() {
      return true;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   /**
    * saveStep copies origin into step and restoreOrigin copies step back, so the origin can be
    * rolled back to the last saved value.
    */
   public final void saveStep() {
      this.stepX = this.originX;
      this.stepY = this.originY;
   }

   public PhysicsBody(int id) {
      super(id, FixedMath.zero(), FixedMath.zero());
      this.offsetY = FixedMath.normalizeValue(FixedMath.zero());
      this.state = -1;
      this.offsetX = FixedMath.emptyValue();
      this.sensorMask = FixedMath.emptyValue();
   }

   public final void restoreOrigin() {
      this.originX = this.stepX;
      this.originY = this.stepY;
   }

   public final boolean hasFlag1() {
      return (this.flags & 1) != 0;
   }

   public final boolean hasFlag4() {
      return (this.flags & 4) != 0;
   }

   public static boolean isDisabled() {
      return false;
   }

   public final boolean hasFlag40() {
      return (this.flags & 64) != 0;
   }

   public static boolean isReady() {
      return false;
   }

   public final boolean isMoving() {
      return (this.flags & 70) != 0;
   }

   public final boolean hasLowBits() {
      return (this.flags & 7) != 0;
   }

   public final boolean hasFlag840() {
      return (this.flags & 2112) != 0;
   }

   public final boolean isMovingAlt() {
      return (this.flags & 70) != 0;
   }

   public final void setFlagsTo64() {
      this.flags = 64;
   }

   public final void setFlagsTo2048() {
      this.flags = 2048;
   }

   public final void resetState() {
      this.flags = 2048;
      this.dirty = false;
   }

   public static boolean checkDone() {
      return false;
   }

   /**
    * Marks a hit only while one of bits 2, 4 or 64 is set.
    */
   public final void flagHit() {
      if (this.isMoving()) {
         this.hasHit = true;
         this.dirty = true;
      }

   }

   /**
    * Returns 2 if isGreater(fastLimit, …) holds for either absolute velocity component, else 1 if
    * isGreater(slowLimit, …) holds for either, else 0.
    */
   public final int classify() {
      int limit = FixedMath.normalizeValue(FixedMath.toRaw(262144));
      int fastLimit = FixedMath.normalizeValue(FixedMath.divide(3, limit));
      int slowLimit = FixedMath.normalizeValue(FixedMath.divide(6, limit));
      int speedX = FixedMath.normalizeValue(FixedMath.absolute(this.extentX));
      int speedY = FixedMath.normalizeValue(FixedMath.absolute(this.extentY));
      return !FixedMath.isGreater(fastLimit, speedX) && !FixedMath.isGreater(fastLimit, speedY) ? (!FixedMath.isGreater(slowLimit, speedX) && !FixedMath.isGreater(slowLimit, speedY) ? 0 : 1) : 2;
   }

   /**
    * Acts only when a bit among 1, 2 and 4 is set, and replaces the whole flags word: zero
    * velocity on both axes gives 1 with hit state cleared and state -1, anything else gives 2 with
    * hasHit and dirty set.
    */
   private void updateHitState() {
      if (this.hasLowBits()) {
         if (FixedMath.isEqual(FixedMath.zero(), this.extentX) && FixedMath.isEqual(FixedMath.zero(), this.extentY)) {
            this.hasHit = false;
            this.dirty = false;
            this.flags = 1;
            this.state = -1;
            return;
         }

         this.hasHit = true;
         this.dirty = true;
         this.flags = 2;
      }

   }

   public final int getWidth() {
      return this.width;
   }

   /**
    * Same banding as classify with thresholds limit shifted by 1, by 2 and divided with 30, giving
    * 2, 1, 0 or -1 in turn; the result is stored in state rather than returned.
    */
   private void computeClass() {
      int limit = FixedMath.normalizeValue(FixedMath.toRaw(262144));
      int half = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, limit));
      int quarter = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, limit));
      int small = FixedMath.normalizeValue(FixedMath.divide(30, limit));
      int speedX = FixedMath.normalizeValue(FixedMath.absolute(this.extentX));
      int speedY = FixedMath.normalizeValue(FixedMath.absolute(this.extentY));
      int result;
      if (!FixedMath.isGreater(half, speedX) && !FixedMath.isGreater(half, speedY)) {
         if (!FixedMath.isGreater(quarter, speedX) && !FixedMath.isGreater(quarter, speedY)) {
            result = !FixedMath.isGreater(small, speedX) && !FixedMath.isGreater(small, speedY) ? -1 : 0;
         } else {
            result = 1;
         }
      } else {
         result = 2;
      }

      this.state = result;
   }

   public static int getConstA() {
      return FixedMath.toRaw(1928);
   }

   public static int getConstB() {
      return FixedMath.toRaw(3855);
   }

   public static int getConstC() {
      return FixedMath.toRaw(385286);
   }

   public static int getConstD() {
      return FixedMath.toRaw(1113476608);
   }

   public final void setPosition(int x, int y) {
      this.originX = x;
      this.originY = y;
      this.stepX = x;
      this.stepY = y;
   }

   public final void setExtent(int x, int y) {
      this.extentX = x;
      this.extentY = y;
      this.updateHitState();
   }

   /**
    * Unlike setExtent, this also recomputes the speed band in state after the rest-or-move
    * decision.
    */
   public final void addExtent(int dx, int dy) {
      this.extentX = FixedMath.add(dx, this.extentX);
      this.extentY = FixedMath.add(dy, this.extentY);
      this.updateHitState();
      this.computeClass();
   }

   /**
    * Moves the origin, not the step position, by the velocity scaled with delta.
    */
   public final void applyOffset(int delta) {
      int moveX = FixedMath.normalizeValue(FixedMath.mulShifted(delta, 16, this.extentX));
      int moveY = FixedMath.normalizeValue(FixedMath.mulShifted(delta, 16, this.extentY));
      this.originX = FixedMath.add(moveX, this.originX);
      this.originY = FixedMath.add(moveY, this.originY);
   }

   /**
    * Advances one step of length delta from the step position and velocity; the results replace
    * extentX/Y and stepX/Y and clear dirty.
    */
   public final void stepTo(int delta) {
      int velocityX = FixedMath.normalizeValue(this.extentX);
      int velocityY = FixedMath.normalizeValue(this.extentY);
      int posX = FixedMath.normalizeValue(this.stepX);
      int newX = posX;
      int posY = FixedMath.normalizeValue(this.stepY);
      int newY = posY;
      // A new velocity component is zeroed when FixedMath.exceeds(minSpeed, its absolute value)
      // holds.
      int minSpeed = FixedMath.toRaw(66);
      int nextVelocityX;
      int nextVelocityY;
      if (this.flags == 4) {
         // braking phase: offsetX and sensorMask hold the per-axis deceleration
         if (FixedMath.isGreater(delta, this.offsetY)) {
            nextVelocityX = FixedMath.add(FixedMath.mulShifted(delta, 16, this.offsetX), velocityX);
            nextVelocityY = FixedMath.add(FixedMath.mulShifted(delta, 16, this.sensorMask), velocityY);
            if (FixedMath.exceeds(minSpeed, FixedMath.absolute(nextVelocityX))) {
               nextVelocityX = FixedMath.zero();
            }

            if (FixedMath.exceeds(minSpeed, FixedMath.absolute(nextVelocityY))) {
               nextVelocityY = FixedMath.zero();
            }

            if (FixedMath.isEqual(FixedMath.zero(), nextVelocityX) && FixedMath.isEqual(FixedMath.zero(), nextVelocityY)) {
               this.hasHit = false;
               this.dirty = false;
               this.flags = 1;
               this.state = -1;
            } else {
               newX = FixedMath.add(FixedMath.mulShifted(delta, 16, nextVelocityX), posX);
               newY = FixedMath.add(FixedMath.mulShifted(delta, 16, nextVelocityY), posY);
               this.offsetY = FixedMath.subtract(delta, this.offsetY);
            }
         } else {
            this.hasHit = false;
            this.dirty = false;
            this.flags = 1;
            nextVelocityX = FixedMath.zero();
            nextVelocityY = FixedMath.zero();
            this.state = -1;
         }
      } else {
         // The velocity is quartered before squaring, and lengthSquared is tested against
         // toRaw(2621) to decide whether braking starts.
         int quarterX = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, velocityX));
         int quarterY = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, velocityY));
         int squareX = FixedMath.squareShifted(16, quarterX);
         int lengthSquared = FixedMath.normalizeValue(FixedMath.add(FixedMath.squareShifted(16, quarterY), squareX));
         if (FixedMath.isAtLeast(FixedMath.toRaw(2621), lengthSquared)) {
            // slow enough: switch to braking and set up the deceleration
            this.flags = 4;
            int fullSquareX = FixedMath.squareShifted(16, velocityX);
            int length = FixedMath.normalizeValue(FixedMath.sqrtShifted(16, FixedMath.add(FixedMath.squareShifted(16, velocityY), fullSquareX)));
            // With zero length no direction can be formed, so offsetX and sensorMask keep their
            // earlier values.
            if (!FixedMath.isEqual(FixedMath.zero(), length)) {
               int inverse = FixedMath.normalizeValue(FixedMath.reciprocal(16, length));
               int dirX = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, velocityX));
               int dirY = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, velocityY));
               int deceleration = FixedMath.toRaw(-5786);
               this.offsetX = FixedMath.mulShifted(deceleration, 16, dirX);
               this.sensorMask = FixedMath.mulShifted(deceleration, 16, dirY);
            }

            this.offsetY = FixedMath.mulShifted(FixedMath.toRaw(742281), 16, length);
            // flags is now 4, so this nested call takes the braking branch and returns; the
            // recursion is only one level deep.
            this.stepTo(delta);
            return;
         }

         // Friction path: the quartered velocity is normalized with inverseSqrt and scaled by
         // toRaw(-131072), a constant-magnitude deceleration along the velocity applied over
         // delta.
         int inverseLength = FixedMath.normalizeValue(FixedMath.inverseSqrt(16, lengthSquared));
         int unitX = FixedMath.normalizeValue(FixedMath.mulShifted(inverseLength, 16, quarterX));
         int unitY = FixedMath.normalizeValue(FixedMath.mulShifted(inverseLength, 16, quarterY));
         int friction = FixedMath.toRaw(-131072);
         int frictionX = FixedMath.normalizeValue(FixedMath.mulShifted(friction, 16, unitX));
         int frictionY = FixedMath.normalizeValue(FixedMath.mulShifted(friction, 16, unitY));
         FixedMath.normalizeValue(velocityX);
         FixedMath.normalizeValue(velocityY);
         nextVelocityX = FixedMath.add(FixedMath.mulShifted(delta, 16, frictionX), velocityX);
         nextVelocityY = FixedMath.add(FixedMath.mulShifted(delta, 16, frictionY), velocityY);
         if (FixedMath.exceeds(minSpeed, FixedMath.absolute(nextVelocityX))) {
            nextVelocityX = FixedMath.zero();
         }

         if (FixedMath.exceeds(minSpeed, FixedMath.absolute(nextVelocityY))) {
            nextVelocityY = FixedMath.zero();
         }

         // Position advances with the new, post-friction velocity rather than the old one.
         newX = FixedMath.add(FixedMath.mulShifted(delta, 16, nextVelocityX), posX);
         newY = FixedMath.add(FixedMath.mulShifted(delta, 16, nextVelocityY), posY);
      }

      this.extentX = nextVelocityX;
      this.extentY = nextVelocityY;
      this.stepX = newX;
      this.stepY = newY;
      this.dirty = false;
   }

   /**
    * Integrates stepX/stepY by the current velocity over delta, with no friction, clamping or flag
    * changes.
    */
   public final void advance(int delta) {
      int previous = this.stepX;
      this.stepX = FixedMath.add(FixedMath.mulShifted(delta, 16, this.extentX), previous);
      previous = this.stepY;
      this.stepY = FixedMath.add(FixedMath.mulShifted(delta, 16, this.extentY), previous);
   }

   /**
    * Stops the body at (x, y) with flags 1, no target and state -1; velocity is left unchanged.
    */
   public final void reset(int x, int y) {
      this.setPosition(x, y);
      this.flags = 1;
      this.target = null;
      this.state = -1;
   }
}

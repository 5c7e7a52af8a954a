/**
 * Holds a fixed-point motion state: a counter that bounces between zero and one, a phase pair
 * (phaseB, phaseC), a phaseA derived from the counter, three transforms and one shared work
 * vector. advanceCounter moves the counter; generatePair turns the counter, the phases and
 * secondBuffer into a position and a direction; transformPair maps two points through
 * secondBuffer. buildVector, transformPair and generatePair all write into the vector field, so
 * its contents last only until the next such call. Most mutators set dirty, but setOffset and
 * advanceCounter do not.
 */
public final class MotionState {
   public int seedL;
   public int seedH;
   public int phaseA;
   public int counter;
   public Transform2D firstBuffer;
   public Transform2D secondBuffer;
   public Transform2D thirdBuffer;
   public Vec3 vector;
   public int phaseB;
   public int phaseC;
   public int offsetF;
   public int mask;
   public boolean dirty;
   public boolean reversed = false;
   public boolean positive = true;

   public MotionState() {
      // seedL and seedH are fixed here and read only by nextSeed.
      this.seedL = FixedMath.normalizeValue(FixedMath.reciprocal(16, FixedMath.zero()));
      this.seedH = FixedMath.normalizeValue(FixedMath.reciprocalOf(16, FixedMath.reciprocal(16, FixedMath.zero())));
      this.phaseA = FixedMath.emptyValue();
      this.counter = FixedMath.emptyValue();
      this.firstBuffer = new Transform2D();
      this.secondBuffer = new Transform2D();
      this.thirdBuffer = new Transform2D();
      this.vector = new Vec3();
      this.phaseB = FixedMath.emptyValue();
      this.phaseC = FixedMath.emptyValue();
      this.offsetF = FixedMath.emptyValue();
      this.mask = FixedMath.emptyValue();
      // reset zeroes the counter, derives phaseA from it, zeroes both phases and the offset pair,
      // and sets all three transforms to identity.
      this.reset();
   }

   /**
    * Order: counter, positive, reversed, then xx, yx, xy, yy for each of the three transforms,
    * then the vector, phaseB, phaseC, offsetF and mask. load reads in this same order.
    */
   public void save(SaveBuffer buffer) {
      buffer.writeUnsigned(this.counter);
      buffer.writeBool(this.positive);
      buffer.writeBool(this.reversed);
      Transform2D[] transforms;
      int count = (transforms = new Transform2D[]{this.firstBuffer, this.secondBuffer, this.thirdBuffer}).length;

      for(int index = 0; index < count; ++index) {
         Transform2D transform = transforms[index];
         buffer.writeInt(transform.xx);
         buffer.writeInt(transform.yx);
         buffer.writeInt(transform.xy);
         buffer.writeInt(transform.yy);
      }

      buffer.writeTriple(this.vector);
      buffer.writeUnsigned(this.phaseB);
      buffer.writeUnsigned(this.phaseC);
      buffer.writeUnsigned(this.offsetF);
      buffer.writeUnsigned(this.mask);
   }

   /**
    * Marks the state dirty before reading. Fields written with writeUnsigned are read back with
    * readUnsigned, and transform entries go through fromRaw.
    */
   public void load(SaveBuffer buffer) {
      this.dirty = true;
      this.counter = buffer.readUnsigned();
      this.positive = buffer.readBool();
      this.reversed = buffer.readBool();
      Transform2D[] transforms;
      int count = (transforms = new Transform2D[]{this.firstBuffer, this.secondBuffer, this.thirdBuffer}).length;

      for(int index = 0; index < count; ++index) {
         Transform2D transform = transforms[index];
         int xx = FixedMath.toRaw(buffer.readInt());
         int yx = FixedMath.toRaw(buffer.readInt());
         int xy = FixedMath.toRaw(buffer.readInt());
         int yy = FixedMath.toRaw(buffer.readInt());
         transform.setValues(xx, yx, xy, yy);
      }

      this.vector.set(buffer.readTriple());
      this.phaseB = buffer.readUnsigned();
      this.phaseC = buffer.readUnsigned();
      this.offsetF = buffer.readUnsigned();
      this.mask = buffer.readUnsigned();
   }

   public void reset() {
      this.randomizeCounter();
      this.randomizePhases();
      this.setOffset(FixedMath.zero(), FixedMath.zero());
      this.firstBuffer.setIdentity();
      this.secondBuffer.setIdentity();
      this.thirdBuffer.setIdentity();
      this.dirty = true;
   }

   public void loadSeed(int angle) {
      // secondBuffer is set from a new rotation about the Y axis by angle.
      Transform2D rotation = new Transform2D(Vec3.newYAxis(16), angle, 16);
      this.secondBuffer.set(rotation);
      this.dirty = true;
   }

   public void appendVector(int y) {
      Vec3 step = new Vec3();
      step.x = FixedMath.zero();
      step.y = y;
      step.z = FixedMath.zero();
      // The step has only a Y part, because x and z are zero.
      this.secondBuffer.multiplyBy(step, 16);
      this.dirty = true;
   }

   public void setPhaseB(int value) {
      this.phaseB = value;
      this.dirty = true;
   }

   public void setPhaseC(int value) {
      this.phaseC = value;
      this.dirty = true;
   }

   /**
    * Adds delta to phaseB. If phaseB² + phaseC² then leaves the circle, phaseB becomes a value
    * computed from phaseC, or its negation, chosen by the sign of delta. updatePhaseC does the
    * same with the roles swapped.
    */
   public void updatePhaseB(int delta) {
      this.phaseB = FixedMath.add(delta, this.phaseB);
      int squareB = FixedMath.square(16, this.phaseB);
      int lengthSquared = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, this.phaseC), squareB));
      // keep the (phaseB, phaseC) pair inside the unit circle
      if (FixedMath.isGreater(FixedMath.powerOfTwo(16), lengthSquared)) {
         int one = FixedMath.powerOfTwo(16);
         int limit = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.subtract(FixedMath.square(16, this.phaseC), one)));
         if (FixedMath.isGreater(FixedMath.zero(), delta)) {
            this.phaseB = limit;
         } else {
            this.phaseB = FixedMath.negate(limit);
         }
      }

      this.dirty = true;
   }

   public void updatePhaseC(int delta) {
      this.phaseC = FixedMath.add(delta, this.phaseC);
      int squareC = FixedMath.square(16, this.phaseC);
      int lengthSquared = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, this.phaseB), squareC));
      // keep the (phaseB, phaseC) pair inside the unit circle
      if (FixedMath.isGreater(FixedMath.powerOfTwo(16), lengthSquared)) {
         int one = FixedMath.powerOfTwo(16);
         int limit = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.subtract(FixedMath.square(16, this.phaseB), one)));
         if (FixedMath.isGreater(FixedMath.zero(), delta)) {
            this.phaseC = limit;
         } else {
            this.phaseC = FixedMath.negate(limit);
         }
      }

      this.dirty = true;
   }

   public void setReversed(boolean reversed) {
      this.reversed = reversed;
      this.dirty = true;
   }

   public void transformPair(Vec3 first, Vec3 second, int offsetX, int offsetZ) {
      // phaseA is added to both z values before transforming, so both points shift along z before
      // secondBuffer applies.
      first.z = FixedMath.add(this.phaseA, first.z);
      second.z = FixedMath.add(this.phaseA, second.z);
      this.secondBuffer.transformInto(this.vector, first, 16);
      first.x = FixedMath.add(offsetX, this.vector.x);
      int y = this.vector.y;
      // The Y result is offset by Actor.getFlagMask(), while x and z take the caller's offsets.
      first.y = FixedMath.add(Actor.getFlagMask(), y);
      first.z = FixedMath.add(offsetZ, this.vector.z);
      this.secondBuffer.transformInto(this.vector, second, 16);
      second.x = FixedMath.add(offsetX, this.vector.x);
      y = this.vector.y;
      second.y = FixedMath.add(Actor.getFlagMask(), y);
      second.z = FixedMath.add(offsetZ, this.vector.z);
   }

   /**
    * Computes mask plus seedH times (reciprocal(counter) minus seedL) through mulShifted with
    * shift 16, so the seed depends on the counter and on the mask given to setOffset.
    */
   private int nextSeed() {
      int low = this.seedL;
      int difference = FixedMath.subtract(FixedMath.reciprocal(16, this.counter), low);
      int scaled = FixedMath.mulShifted(this.seedH, 16, difference);
      return FixedMath.add(this.mask, scaled);
   }

   public void setPhaseA(int value) {
      this.phaseA = value;
      this.dirty = true;
   }

   /**
    * Unlike the other setters, this does not mark dirty. offsetF also drives the per-call phase
    * nudge in generatePair, where bit 0 of mask chooses its sign for phaseB.
    */
   public void setOffset(int offset, int mask) {
      this.offsetF = offset;
      this.mask = mask;
   }

   public void mixVector(Vec3 direction) {
      // The angle between the Z axis and the scaled direction becomes a rotation about Y in
      // secondBuffer.
      int angle = FixedMath.normalizeValue(SlotUtil.resolveValue(Vec3.newZAxis(16).copy(), direction.scaled(16)));
      this.secondBuffer.setFromVector(Vec3.newYAxis(16), angle, 16);
      this.dirty = true;
   }

   /**
    * Fills vector from secondBuffer.transformBack. Unless mode is 2, it then passes vector through
    * firstBuffer, reset to identity first. Finally it negates all three parts and returns the
    * shared vector field itself, so later calls overwrite it.
    */
   public Vec3 buildVector(int mode) {
      this.secondBuffer.transformBack(this.vector, 16);
      if (mode != 2) {
         this.prepareBuffers();
         this.vector.set(this.firstBuffer.transformPoint(this.vector, 16));
      }

      this.vector.x = FixedMath.negate(this.vector.x);
      this.vector.y = FixedMath.negate(this.vector.y);
      this.vector.z = FixedMath.negate(this.vector.z);
      return this.vector;
   }

   public void randomizePhases() {
      this.setPhaseB(FixedMath.zero());
      this.setPhaseC(FixedMath.zero());
   }

   public void randomizeCounter() {
      this.counter = FixedMath.zero();
      this.deriveSeed();
   }

   private void deriveSeed() {
      int counter = this.counter;
      // phaseA is re-derived only here, through randomizeCounter, so advanceCounter alone leaves
      // it unchanged.
      int wave = FixedMath.negate(FixedMath.cosApprox(16, FixedMath.mulShifted(FixedMath.scaleByConstant(16), 16, counter)));
      int level = FixedMath.normalizeValue(FixedMath.shiftRight(1, FixedMath.add(FixedMath.powerOfTwo(16), wave)));
      int slotMask = Actor.getSlotMask();
      this.setPhaseA(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(FixedMath.scaleLeft(2, Actor.getSlotMask()), 16, level), slotMask)));
   }

   public void advanceCounter(int steps) {
      // Steps above 150 are capped, which bounds how far one call moves the counter; positive sets
      // the direction.
      int step = FixedMath.normalizeValue(FixedMath.shiftRight(10, FixedMath.shiftLeftFixed(MathUtil.minOf(steps, 150), 16)));
      if (!this.positive) {
         step = FixedMath.negate(step);
      }

      int next;
      int clamped = next = FixedMath.normalizeValue(FixedMath.add(step, this.counter));
      // bounce between zero and one
      if (FixedMath.isGreater(FixedMath.powerOfTwo(16), next)) {
         // Example: going up, a result past one is clamped to one and positive turns false. The
         // next calls then count down until a negative result clamps to zero and flips it back.
         clamped = FixedMath.powerOfTwo(16);
         this.positive = false;
      } else if (FixedMath.isNegative(next)) {
         clamped = FixedMath.zero();
         this.positive = true;
      }

      this.counter = clamped;
   }

   public void generatePair(Vec3 position, Vec3 direction) {
      // Mode 2 skips firstBuffer, so vector is the negated secondBuffer.transformBack result.
      this.buildVector(2);
      int seed = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.normalizeValue(FixedMath.toRaw(262144)), 16, this.nextSeed()));
      int offset = this.offsetF;
      // While offsetF is nonzero, each call nudges phaseB by offsetF (negated when bit 0 of mask
      // is set) and phaseC by offsetF, each kept in range by its update method.
      if (!FixedMath.isEqual(FixedMath.zero(), offset)) {
         if ((this.mask & 1) != 0) {
            this.updatePhaseB(FixedMath.negate(this.offsetF));
         } else {
            this.updatePhaseB(this.offsetF);
         }

         this.updatePhaseC(this.offsetF);
      }

      // The position takes the seed-scaled x and z of vector and a zero y.
      position.x = FixedMath.mulShifted(seed, 16, this.vector.x);
      position.y = FixedMath.zero();
      position.z = FixedMath.mulShifted(seed, 16, this.vector.z);
      int factor = FixedMath.toRaw(1980644);
      FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
      FixedMath.normalizeValue(FixedMath.zero());
      FixedMath.normalizeValue(FixedMath.zero());
      FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
      int partX = FixedMath.mulShifted(factor, 16, FixedMath.mulShifted(this.phaseC, 16, seed));
      int partY = FixedMath.mulShifted(factor, 16, FixedMath.mulShifted(this.phaseB, 16, seed));
      int partZ = FixedMath.zero();
      int lengthSquared = FixedMath.square(16, partX);
      lengthSquared = FixedMath.add(FixedMath.square(16, partY), lengthSquared);
      lengthSquared = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, partZ), lengthSquared));
      // When the squared length is not above zero, the direction is set to zero.
      if (FixedMath.isAtMost(FixedMath.zero(), lengthSquared)) {
         direction.x = FixedMath.zero();
         direction.y = FixedMath.zero();
         direction.z = FixedMath.zero();
      } else {
         // The (partX, partY, partZ) vector is scaled to unit length, passed through secondBuffer
         // by applyTo, then scaled back by its original length.
         int length = FixedMath.sqrtFixed(16, lengthSquared);
         int inverse = FixedMath.square(16, partX);
         inverse = FixedMath.add(FixedMath.square(16, partY), inverse);
         inverse = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, partZ), inverse))));
         partX = FixedMath.mulShifted(inverse, 16, partX);
         partY = FixedMath.mulShifted(inverse, 16, partY);
         partZ = FixedMath.mulShifted(inverse, 16, partZ);
         this.secondBuffer.applyTo(direction, partX, partY, partZ, 16);
         direction.x = FixedMath.mulShifted(length, 16, direction.x);
         direction.y = FixedMath.mulShifted(length, 16, direction.y);
         direction.z = FixedMath.mulShifted(length, 16, direction.z);
      }

   }

   private void prepareBuffers() {
      FixedMath.emptyValue();
      FixedMath.divide(24, FixedMath.scaleByConstant(16));
      this.firstBuffer.setIdentity();
   }
}

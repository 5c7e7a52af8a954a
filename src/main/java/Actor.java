/**
 * Simulates one body in fixed-point arithmetic. It keeps a committed position in the inherited
 * offsetX, sizeY and offsetY, a pending copy in hashA to hashC, linear velocity in stepA to stepC
 * and spin in stepD to stepF. The per-step entry points are advance (airborne with floor contact),
 * update (horizontal motion with friction tied to spin), tryMove (run along X to limit) and
 * applyForce. Each one ends by turning spin times dt into a rotation applied to path. state is a
 * phase code read through bit masks, and every velocity or spin setter goes through checkBounds,
 * which can wake the body or put it to rest.
 */
public final class Actor extends CellHasher {
    /**
     * Rotation of the body. Each integrator multiplies the current spin increment into it, and
     * resetTo returns it to identity.
     */
    public Transform2D path;
    /**
     * Scratch vector rather than a location: each integrator writes spin times dt into it just
     * before handing it to path.multiplyBy.
     */
    public Vec3 position;
    /**
     * Per-step deceleration on X and Z used in phase 4. update sets it from the horizontal
     * velocity direction when it enters that phase.
     */
    public int offsetX2;
    public int offsetY2;
    /**
     * Slot chosen by computeSlot: 2, 1 or 0, with -1 meaning none. Rest, resetTo and the
     * constructor all set it to -1.
     */
    public int target;
    /**
     * Time budget for phase 4. It is set in proportion to speed on entry, and update reduces it
     * with dt on each step.
     */
    public int timer;
    /**
     * X coordinate that tryMove advances toward and clamps at. initialize sets it and writeTo
     * saves it.
     */
    public int limit;
    /**
     * Anchor whose offsetX and offsetY replace the X and Z position when advance lands the body.
     */
    public Window targetWin;
    /**
     * Set together with active by checkBounds and activate. advance and update clear it at the end
     * of each step.
     */
    public boolean changed;
    public boolean active;
    /**
     * Every assignment in this class stores a single bit (1, 2, 4, 8, 16, 0x40, 0x100, 0x200,
     * 0x400 or 0x800), and the predicates below mask it. readFrom can restore any saved value.
     */
    public int state = 0x800;

    public final void setPath(Transform2D value) {
        this.path.set(value);
    }

    /**
     * Commits the pending triple built up by accumulate as the current X, Y and Z.
     */
    public final void applyPending() {
        this.offsetX = hashA;
        this.sizeY = hashB;
        this.offsetY = hashC;
    }

    /**
     * Discards pending motion by copying the current position back over the pending triple.
     */
    public final void revertPending() {
        hashA = offsetX;
        hashB = sizeY;
        hashC = offsetY;
    }

    /**
     * Tests bit 0x1, the value that checkBounds, resetTo and update store when the body comes to
     * rest.
     */
    public final boolean isMoving() {
        return (state & 0x1) != 0;
    }

    /**
     * Bit 0x4 is the timed deceleration phase that update enters once the contact test passes.
     */
    public final boolean isAttached() {
        return (state & 0x4) != 0;
    }

    /**
     * Bit 0x10 is set when resolveCollision stops at depth 0 and when update zeroes both
     * horizontal velocities.
     */
    public final boolean isHidden() {
        return (state & 0x10) != 0;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * Writes nine ints in this order: state, X, Y, Z, the path entries xx, yx, xy and yy, then
     * limit. readFrom reads them back in the same order. Velocity, spin, timer and target are not
     * written.
     */
    public final void writeTo(SaveBuffer buffer) {
        buffer.writeInt(state);
        buffer.writeInt(this.offsetX);
        buffer.writeInt(this.sizeY);
        buffer.writeInt(this.offsetY);
        buffer.writeInt(path.xx);
        buffer.writeInt(path.yx);
        buffer.writeInt(path.xy);
        buffer.writeInt(path.yy);
        buffer.writeInt(limit);
    }

    public final void readFrom(SaveBuffer buffer) {
        state = buffer.readInt();
        // setCurrentPosition fills both the current and the pending triples, so no earlier pending
        // motion survives a load.
        setCurrentPosition(FixedMath.toRaw(buffer.readInt()), FixedMath.toRaw(buffer.readInt()), FixedMath.toRaw(buffer.readInt()));
        int matXX = FixedMath.toRaw(buffer.readInt());
        int matYX = FixedMath.toRaw(buffer.readInt());
        int matXY = FixedMath.toRaw(buffer.readInt());
        int matYY = FixedMath.toRaw(buffer.readInt());
        path.setValues(matXX, matYX, matXY, matYY);
        limit = FixedMath.toRaw(buffer.readInt());
    }

    public final boolean isLocked() {
        return (state & 0x40) != 0;
    }

    /**
     * Bit 0x100 is set by advance when the body lands.
     */
    public final boolean isReady() {
        return (state & 0x100) != 0;
    }

    /**
     * Bit 0x200 is set by initialize.
     */
    public final boolean isDone() {
        return (state & 0x200) != 0;
    }

    /**
     * The mask 0x15E is 0x100|0x40|0x10|0x8|0x4|0x2. It is false for rest (1), for 0x200 after
     * initialize, and for 0x400 and 0x800. activate depends on this.
     */
    public final boolean isActive() {
        return (state & 0x15E) != 0;
    }

    /**
     * The mask 0x1F covers the five low phases 1, 2, 4, 8 and 16. checkBounds only acts in these.
     */
    public final boolean isHeld() {
        return (state & 0x1F) != 0;
    }

    /**
     * The mask 0xF40 is 0x800|0x400|0x200|0x100|0x40. Among the single-bit values assigned here,
     * it is exactly the complement of isHeld.
     */
    public final boolean isCollided() {
        return (state & 0xF40) != 0;
    }

    /**
     * The mask 0x1E is isHeld without bit 1, so phases 2, 4, 8 and 16. resolveCollision returns
     * early in any other phase.
     */
    private boolean isPaused() {
        return (state & 0x1E) != 0;
    }

    /**
     * The mask 0x5E is 0x40|0x10|0x8|0x4|0x2. For example, state 0x100 fails this test but passes
     * isActive.
     */
    public final boolean isEnabled() {
        return (state & 0x5E) != 0;
    }

    public final void reset() {
        // 0x40 passes isLocked, isActive, isEnabled and isCollided.
        state = 0x40;
    }

    public final void resetToIdle() {
        // 0x800 is also the initial value of state. Among the mask tests it passes only
        // isCollided.
        state = 0x800;
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Does nothing unless isActive holds. resolveCollision then does real work only in phases 2,
     * 4, 8 and 16, so state 0x40, for example, gets both flags set but no collision handling.
     */
    public final void activate() {
        if (!isActive()) {
            return;
        }
        active = true;
        changed = true;
        resolveCollision();
    }

    /**
     * The super call starts both position triples at zero. The field initializer leaves state at
     * 0x800.
     */
    public Actor(int kind) {
        super(kind, FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
        this.path = new Transform2D(Transform2D.identity());
        this.timer = FixedMath.normalizeValue(FixedMath.zero());
        this.limit = FixedMath.normalizeValue(FixedMath.zero());
        this.target = -1;
        this.offsetX2 = FixedMath.zero();
        FixedMath.zero();
        this.offsetY2 = FixedMath.zero();
        this.position = new Vec3();
    }

    /**
     * Returns 2, 1 or 0 by testing the absolute X and Z velocities against two thresholds made
     * from one scaled constant through FixedMath.divide with 3 and with 6. The tests run in that
     * order, the first that passes decides the result, and either axis alone is enough. Nothing is
     * modified.
     */
    public final int classifyCollision() {
        int scaled = FixedMath.normalizeValue(FixedMath.toRaw(0x40000));
        int threeSteps = FixedMath.normalizeValue(FixedMath.divide(3, scaled));
        int sixSteps = FixedMath.normalizeValue(FixedMath.divide(6, scaled));
        int speedX = FixedMath.normalizeValue(FixedMath.absolute(stepA));
        int speedZ = FixedMath.normalizeValue(FixedMath.absolute(stepC));
        if (FixedMath.isGreater(threeSteps, speedX) || FixedMath.isGreater(threeSteps, speedZ)) {
            return 2;
        }
        if (FixedMath.isGreater(sixSteps, speedX) || FixedMath.isGreater(sixSteps, speedZ)) {
            return 1;
        }
        return 0;
    }

    /**
     * Called after every velocity or spin setter, and only acts in phases 1 to 16. If all six step
     * components are zero, the body rests: state 1, both flags cleared, target -1. Otherwise it
     * wakes into phase 2 with active and changed set.
     */
    private void checkBounds() {
        if (isHeld()) {
            int a = stepA;
            // Each nested check falls through to the wake-up below as soon as one component is
            // nonzero, so the rest branch is reached only when all six are zero.
            if (FixedMath.isEqual(FixedMath.zero(), a)) {
                a = stepB;
                if (FixedMath.isEqual(FixedMath.zero(), a)) {
                    a = stepC;
                    if (FixedMath.isEqual(FixedMath.zero(), a)) {
                        a = stepD;
                        if (FixedMath.isEqual(FixedMath.zero(), a)) {
                            a = stepE;
                            if (FixedMath.isEqual(FixedMath.zero(), a)) {
                                a = stepF;
                                if (FixedMath.isEqual(FixedMath.zero(), a)) {
                                    this.active = false;
                                    this.changed = false;
                                    this.state = 1;
                                    this.target = -1;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            this.active = true;
            this.changed = true;
            this.state = 2;
        }
    }

    /**
     * Follows the same scheme as classifyCollision with three thresholds (the scaled constant
     * shifted right by 1, shifted right by 2, and divided through FixedMath.divide with 30). The
     * result goes into target, or -1 when no test passes. Only addPosition calls it, after
     * checkBounds.
     */
    private void computeSlot() {
        int scaled = FixedMath.normalizeValue(FixedMath.toRaw(0x40000));
        int firstSlot = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, scaled));
        int secondSlot = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, scaled));
        int thirdSlot = FixedMath.normalizeValue(FixedMath.divide(30, scaled));
        int speedX = FixedMath.normalizeValue(FixedMath.absolute(stepA));
        int speedZ = FixedMath.normalizeValue(FixedMath.absolute(stepC));
        if (FixedMath.isGreater(firstSlot, speedX) || FixedMath.isGreater(firstSlot, speedZ)) {
            this.target = 2;
            return;
        }
        if (FixedMath.isGreater(secondSlot, speedX) || FixedMath.isGreater(secondSlot, speedZ)) {
            this.target = 1;
            return;
        }
        if (FixedMath.isGreater(thirdSlot, speedX) || FixedMath.isGreater(thirdSlot, speedZ)) {
            this.target = 0;
        } else {
            this.target = -1;
        }
    }

    /**
     * Compares the squared horizontal speed with the squared spin term, which is spin scaled by
     * spinScale. Both sides are sums of squares, so the comparison needs no square root.
     */
    private void resolveCollision() {
        int spinScale = FixedMath.toRaw(2168);
        if (!this.isPaused()) {
            return;
        }
        int velX = FixedMath.normalizeValue(this.stepA);
        int velZ = FixedMath.normalizeValue(this.stepC);
        int spinX = FixedMath.normalizeValue(FixedMath.mulShifted(spinScale, 16, this.stepD));
        int spinZ = FixedMath.normalizeValue(FixedMath.mulShifted(spinScale, 16, this.stepF));
        int velXShifted = FixedMath.square(16, velX);
        int speed = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, velZ), velXShifted));
        int spinXShifted = FixedMath.square(16, spinX);
        int spin = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, spinZ), spinXShifted));
        int spinFactor = FixedMath.toRaw(1980644);
        // When the isAtLeast test holds, the phase becomes 8. Each spin component is replaced by
        // its rolling value from velocity only where its current magnitude passes the isAtMost
        // test against the matching velocity component.
        if (FixedMath.isAtLeast(spin, speed)) {
            this.state = 8;
            int magnitude = FixedMath.absolute(velX);
            if (FixedMath.isAtMost(FixedMath.absolute(spinZ), magnitude)) {
                // stepF is derived from the negated velX, while stepD below uses velZ: the rolling
                // spin. update and applyForce follow the same pattern.
                this.stepF = FixedMath.mulShifted(spinFactor, 16, FixedMath.negate(velX));
            }
            magnitude = FixedMath.absolute(velZ);
            if (FixedMath.isAtMost(FixedMath.absolute(spinX), magnitude)) {
                this.stepD = FixedMath.mulShifted(spinFactor, 16, velZ);
            }
        } else {
            // Depth 0, meaning kind 0, stops in phase 16 with spin untouched. Any other depth
            // enters phase 8 with both horizontal spin components forced to their rolling values.
            if (this.getDepth() == 0) {
                this.state = 16;
                return;
            }
            this.state = 8;
            this.stepF = FixedMath.negate(FixedMath.mulShifted(spinFactor, 16, velX));
            this.stepD = FixedMath.mulShifted(spinFactor, 16, velZ);
        }

    }

    public static int getAxisMask() {
        return FixedMath.toRaw(385286);
    }

    public static int getLayerMask() {
        return FixedMath.toRaw(879784000);
    }

    public static int getSlotMask() {
        return FixedMath.toRaw(4337);
    }

    /**
     * Depth is the inherited kind field, and resolveCollision treats 0 as a special case.
     */
    public final int getDepth() {
        return this.kind;
    }

    /**
     * Writes the same values to the pending and current triples, so an immediate applyPending or
     * revertPending changes nothing.
     */
    public final void setCurrentPosition(int valueA, int valueB, int valueC) {
        this.hashA = valueA;
        this.hashB = valueB;
        this.hashC = valueC;
        this.offsetX = valueA;
        this.sizeY = valueB;
        this.offsetY = valueC;
    }

    /**
     * Places the body at (coord1, getFlagMask(), coord2) at rest in state 1 and clears rotation,
     * anchor and slot. Velocity and spin are left as they are.
     */
    public final void resetTo(int coord1, int coord2) {
        setCurrentPosition(coord1, Actor.getFlagMask(), coord2);
        this.path.setIdentity();
        this.state = 1;
        this.targetWin = null;
        this.target = -1;
    }

    /**
     * Prepares a run for tryMove: start at startX, Y at the negated constant, Z at zero, velocity
     * only along X, spin only in stepE (from the negated X velocity), and state 0x200.
     */
    public final void initialize(int startX, int limitValue) {
        int height = FixedMath.toRaw(13011);
        this.offsetX = startX;
        this.sizeY = FixedMath.negate(height);
        this.offsetY = FixedMath.toRaw(0);
        this.stepA = FixedMath.toRaw(6554);
        this.stepC = FixedMath.zero();
        this.stepB = FixedMath.zero();
        int spinFactor = FixedMath.toRaw(1980644);
        this.stepF = FixedMath.zero();
        this.stepE = FixedMath.mulShifted(spinFactor, 16, FixedMath.negate(this.stepA));
        this.stepD = FixedMath.zero();
        this.limit = limitValue;
        this.state = 0x200;
    }

    /**
     * Airborne step. If the floor test passes, the body lands; otherwise gravity, a constant times
     * dt, is added to the Y velocity. Position is then integrated from the resulting velocity, the
     * spin increment goes into path, and changed is cleared.
     */
    public final void advance(int dt) {
        int velX = FixedMath.normalizeValue(this.stepA);
        int velY = FixedMath.normalizeValue(this.stepB);
        int velZ = FixedMath.normalizeValue(this.stepC);
        int posX = FixedMath.normalizeValue(this.offsetX);
        int posY = FixedMath.normalizeValue(this.sizeY);
        int nextY = posY;
        int posZ = FixedMath.normalizeValue(this.offsetY);
        // Must be non-null whenever the floor test below passes, because its offsetX and offsetY
        // are read there.
        CellHasher anchor = this.targetWin;
        int halfHeight = FixedMath.negate(FixedMath.toRaw(13011));
        int lift = FixedMath.multiply(0, FixedMath.shiftRightArith(1, getFlagMask()));
        int floor = FixedMath.normalizeValue(FixedMath.add(FixedMath.add(getFlagMask(), lift), halfHeight));
        int newVelY;
        // On landing, Y snaps to the floor, all spin is zeroed, X and Z take the anchor's
        // position, and velocity becomes bounce times the unit direction between the anchor and a
        // fixed reference point. State 0x100 makes isReady true.
        if (FixedMath.isAtMost(floor, posY)) {
            nextY = floor;
            FixedMath.zero();
            int restY = FixedMath.zero();
            FixedMath.zero();
            this.stepD = FixedMath.zero();
            this.stepE = FixedMath.zero();
            this.stepF = FixedMath.zero();
            posX = anchor.offsetX;
            posZ = anchor.offsetY;
            int deltaX = FixedMath.subtract(posX, FixedMath.toRaw(32768));
            int deltaZ = FixedMath.subtract(posZ, FixedMath.toRaw(65536));
            int bounce = FixedMath.toRaw(13107);
            int deltaXShifted = FixedMath.square(16, deltaX);
            int partialSum = FixedMath.add(FixedMath.square(16, restY), deltaXShifted);
            // Normalises by the reciprocal of the vector length. restY is zero, so only X and Z
            // contribute and dirY is built from zero.
            int inverse = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, deltaZ), partialSum))));
            int dirX = FixedMath.mulShifted(inverse, 16, deltaX);
            int dirY = FixedMath.mulShifted(inverse, 16, restY);
            int dirZ = FixedMath.mulShifted(inverse, 16, deltaZ);
            velX = FixedMath.mulShifted(bounce, 16, dirX);
            newVelY = FixedMath.mulShifted(bounce, 16, dirY);
            velZ = FixedMath.mulShifted(bounce, 16, dirZ);
            this.state = 256;
        }
        else {
            // Only the airborne branch applies gravity. The X and Z velocities carry over
            // unchanged.
            newVelY = FixedMath.add(FixedMath.mulShifted(dt, 16, FixedMath.toRaw(-642908)), velY);
        }

        this.stepA = velX;
        this.stepB = newVelY;
        this.stepC = velZ;
        this.offsetX = FixedMath.add(posX, FixedMath.mulShifted(dt, 16, velX));
        this.sizeY = FixedMath.add(nextY, FixedMath.mulShifted(dt, 16, newVelY));
        this.offsetY = FixedMath.add(posZ, FixedMath.mulShifted(dt, 16, velZ));
        // Spin times dt is written into position and consumed at once by path.multiplyBy. update,
        // tryMove and applyForce end with the same steps.
        this.position.x = FixedMath.mulShifted(dt, 16, this.stepD);
        this.position.y = FixedMath.mulShifted(dt, 16, this.stepE);
        this.position.z = FixedMath.mulShifted(dt, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
        this.changed = false;
    }

    // returns true if the limit state is reached
    public final boolean tryMove(int dt) {
        // A zero dt snaps X to limit, so the check below finishes the run immediately.
        if (FixedMath.isEqual(FixedMath.zero(), dt)) {
            this.offsetX = this.limit;
        }
        // Reaching limit exactly sets phase 0x400 and skips movement. Otherwise X moves by dt
        // times stepA and is clamped at limit when the isGreater test holds, so the next call then
        // sees equality and finishes.
        if (FixedMath.isEqual(this.limit, this.offsetX)) {
            this.state = 1024;
        }
        else {
            int posX = this.offsetX;
            this.offsetX = FixedMath.add(FixedMath.mulShifted(dt, 16, this.stepA), posX);
            if (FixedMath.isGreater(this.limit, this.offsetX)) {
                this.offsetX = this.limit;
            }
            this.position.x = FixedMath.mulShifted(dt, 16, this.stepD);
            this.position.y = FixedMath.mulShifted(dt, 16, this.stepE);
            this.position.z = FixedMath.mulShifted(dt, 16, this.stepF);
            this.path.multiplyBy(this.position, 16);
        }
        return this.state == 1024;
    }

    /**
     * Moves X and Z by elapsed times velocity with no friction or gravity, and ties stepD and
     * stepF to the rolling values of the new velocity. Unlike update, it leaves state, Y, stepE
     * and changed untouched.
     */
    public final void applyForce(int elapsed) {
        int posX = this.offsetX;
        this.offsetX = FixedMath.add(FixedMath.mulShifted(elapsed, 16, this.stepA), posX);
        int posZ = this.offsetY;
        this.offsetY = FixedMath.add(FixedMath.mulShifted(elapsed, 16, this.stepC), posZ);
        int spinFactor = FixedMath.toRaw(1980644);
        this.stepF = FixedMath.mulShifted(spinFactor, 16, FixedMath.negate(this.stepA));
        this.stepD = FixedMath.mulShifted(spinFactor, 16, this.stepC);
        this.position.x = FixedMath.mulShifted(elapsed, 16, this.stepD);
        this.position.y = FixedMath.mulShifted(elapsed, 16, this.stepE);
        this.position.z = FixedMath.mulShifted(elapsed, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
    }

    /**
     * Horizontal step that never changes the Y position. In phase 4 it applies the stored
     * deceleration until the timer or the velocity runs out. In any other phase it tests the
     * contact velocity (velocity plus spin times spinScale) and either switches to phase 4 or
     * applies friction along the contact direction, feeding the velocity change back into spin.
     */
    public final void update(int dt) {
        int velX = FixedMath.normalizeValue(stepA);
        int velY = FixedMath.normalizeValue(stepB);
        int velZ = FixedMath.normalizeValue(stepC);
        int posX = FixedMath.normalizeValue(offsetX);
        int nextX = posX;
        int posZ = FixedMath.normalizeValue(offsetY);
        int nextZ = posZ;
        int minSpeed = FixedMath.toRaw(0x42);
        int newVelX;
        int newVelZ;
        if (this.state == 4) {
            // While the timer test against dt passes, the deceleration is added to the velocity,
            // and any component that fails the minSpeed test is zeroed.
            if (FixedMath.isGreater(dt, this.timer)) {
                newVelX = FixedMath.add(FixedMath.mulShifted(dt, 16, this.offsetX2), velX);
                newVelZ = FixedMath.add(FixedMath.mulShifted(dt, 16, this.offsetY2), velZ);
                if (FixedMath.isLess(minSpeed, FixedMath.absolute(newVelX))) {
                    newVelX = FixedMath.zero();
                }
                if (FixedMath.isLess(minSpeed, FixedMath.absolute(newVelZ))) {
                    newVelZ = FixedMath.zero();
                }
                // Resting also needs zero Y velocity, so a body still moving vertically keeps this
                // phase even with no horizontal speed.
                if (FixedMath.isEqual(FixedMath.zero(), newVelX)
                        && FixedMath.isEqual(FixedMath.zero(), velY)
                        && FixedMath.isEqual(FixedMath.zero(), newVelZ)) {
                    this.active = false;
                    this.changed = false;
                    this.state = 1;
                    this.stepD = FixedMath.zero();
                    this.stepE = FixedMath.zero();
                    this.stepF = FixedMath.zero();
                    this.target = -1;
                }
                else {
                    nextX = FixedMath.add(FixedMath.mulShifted(dt, 16, newVelX), posX);
                    nextZ = FixedMath.add(FixedMath.mulShifted(dt, 16, newVelZ), posZ);
                    int spinFactor = FixedMath.toRaw(1980644);
                    this.stepF = FixedMath.mulShifted(spinFactor, 16, FixedMath.negate(newVelX));
                    this.stepD = FixedMath.mulShifted(spinFactor, 16, newVelZ);
                    // The timer is reduced by dt through FixedMath.subtract, so the phase ends on
                    // a later call once the timer test fails.
                    this.timer = FixedMath.subtract(dt, this.timer);
                }
            }
            else {
                // Timer exhausted: the body rests with zero horizontal velocity and spin, state 1
                // and no slot.
                this.active = false;
                this.changed = false;
                this.state = 1;
                newVelX = FixedMath.zero();
                newVelZ = FixedMath.zero();
                this.stepD = FixedMath.zero();
                this.stepE = FixedMath.zero();
                this.stepF = FixedMath.zero();
                this.target = -1;
            }
        }
        else {
            int spinScale = FixedMath.toRaw(2168);
            int contactX = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(spinScale, 16, this.stepF), velX));
            int contactZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(spinScale, 16, this.stepD), velZ));
            int contactXShifted = FixedMath.square(16, contactX);
            int contactSpeed = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, contactZ), contactXShifted));
            // If the contact test passes, the body switches to phase 4. The deceleration is set
            // from the horizontal direction of travel, and keeps its previous value when speed is
            // zero. The timer is set in proportion to speed.
            if (FixedMath.isAtMost(FixedMath.toRaw(2621), contactSpeed)) {
                this.state = 4;
                int velXShifted = FixedMath.square(16, velX);
                int speed = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, velZ), velXShifted)));
                if (!FixedMath.isEqual(FixedMath.zero(), speed)) {
                    int inverse = FixedMath.normalizeValue(FixedMath.reciprocalOf(16, speed));
                    int dirX = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, velX));
                    int dirZ = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, velZ));
                    int friction = FixedMath.toRaw(-5786);
                    this.offsetX2 = FixedMath.mulShifted(friction, 16, dirX);
                    this.offsetY2 = FixedMath.mulShifted(friction, 16, dirZ);
                }
                this.timer = FixedMath.mulShifted(FixedMath.toRaw(742281), 16, speed);
                // Because state is now 4, the recursive call takes the phase-4 branch, so
                // recursion goes only one level deep and this step's motion comes from there.
                // Returning here keeps the tail below from running twice.
                this.update(dt);
                return;
            }

            // Otherwise the contact direction is normalised with inverseSqrt of the squared
            // contact speed, and the friction acceleration acts along it.
            int inverse = FixedMath.normalizeValue(FixedMath.inverseSqrt(16, contactSpeed));
            int dirX = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, contactX));
            int dirZ = FixedMath.normalizeValue(FixedMath.mulShifted(inverse, 16, contactZ));
            int friction = FixedMath.toRaw(-131072);
            int accelX = FixedMath.normalizeValue(FixedMath.mulShifted(friction, 16, dirX));
            int accelZ = FixedMath.normalizeValue(FixedMath.mulShifted(friction, 16, dirZ));
            int oldVelX = FixedMath.normalizeValue(velX);
            int oldVelZ = FixedMath.normalizeValue(velZ);
            newVelX = FixedMath.add(FixedMath.mulShifted(dt, 16, accelX), velX);
            newVelZ = FixedMath.add(FixedMath.mulShifted(dt, 16, accelZ), velZ);
            if (FixedMath.isLess(minSpeed, FixedMath.absolute(newVelX))) {
                newVelX = FixedMath.zero();
            }
            if (FixedMath.isLess(minSpeed, FixedMath.absolute(newVelZ))) {
                newVelZ = FixedMath.zero();
            }

            // If both horizontal components are zeroed, the phase becomes 16 and the position
            // stays where it is; otherwise X and Z advance by the new velocity.
            if (FixedMath.isEqual(FixedMath.zero(), newVelX) && FixedMath.isEqual(FixedMath.zero(), newVelZ)) {
                this.state = 16;
            }
            else {
                nextX = FixedMath.add(FixedMath.mulShifted(dt, 16, newVelX), posX);
                nextZ = FixedMath.add(FixedMath.mulShifted(dt, 16, newVelZ), posZ);
            }
            // Spin shifts in proportion to the velocity change through spinGain: stepD follows the
            // change in Z and stepF the change in X.
            int spinGain = FixedMath.toRaw(4951608);
            int spinX = this.stepD;
            this.stepD = FixedMath.add(FixedMath.mulShifted(FixedMath.subtract(newVelZ, oldVelZ), 16, spinGain), spinX);
            int spinZ = this.stepF;
            this.stepF = FixedMath.add(FixedMath.mulShifted(FixedMath.subtract(oldVelX, newVelX), 16, spinGain), spinZ);
            // Only a body still in phase 2 reaches resolveCollision here, which can move it to
            // phase 8 or 16.
            if (this.state == 2) {
                this.resolveCollision();
            }
        }

        this.stepA = newVelX;
        // stepB keeps the normalised Y velocity, and sizeY is never written in update.
        this.stepB = velY;
        this.stepC = newVelZ;
        this.offsetX = nextX;
        this.offsetY = nextZ;
        // Spin about Y decays. While its magnitude passes the threshold test, it moves by 50 times
        // dt in a direction picked from its sign; otherwise it snaps to zero.
        if (FixedMath.isGreater(FixedMath.toRaw(52429), FixedMath.absolute(this.stepE))) {
            int spinY = this.stepE;
            if (FixedMath.isGreater(FixedMath.zero(), spinY)) {
                this.stepE = FixedMath.subtract(FixedMath.multiply(50, dt), this.stepE);
            }
            else {
                this.stepE = FixedMath.add(FixedMath.multiply(50, dt), this.stepE);
            }
        }
        else {
            this.stepE = FixedMath.zero();
        }
        this.position.x = FixedMath.mulShifted(dt, 16, this.stepD);
        this.position.y = FixedMath.mulShifted(dt, 16, this.stepE);
        this.position.z = FixedMath.mulShifted(dt, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
        this.changed = false;
    }

    /**
     * Adds velocity times dt to the pending triple only. The current position stays put until
     * applyPending, and revertPending can throw the accumulated motion away.
     */
    public final void accumulate(int dt) {
        int deltaX = FixedMath.normalizeValue(FixedMath.mulShifted(dt, 16, this.stepA));
        int deltaY = FixedMath.normalizeValue(FixedMath.mulShifted(dt, 16, this.stepB));
        int deltaZ = FixedMath.normalizeValue(FixedMath.mulShifted(dt, 16, this.stepC));
        this.hashA = FixedMath.add(deltaX, this.hashA);
        this.hashB = FixedMath.add(deltaY, this.hashB);
        this.hashC = FixedMath.add(deltaZ, this.hashC);
    }

    /**
     * Adds to the spin components, after which checkBounds may wake the body or put it to rest.
     */
    public final void addOffset(int offx, int offy, int offz) {
        this.stepD = FixedMath.add(offx, stepD);
        this.stepE = FixedMath.add(offy, stepE);
        this.stepF = FixedMath.add(offz, stepF);
        this.checkBounds();
    }

    /**
     * Replaces spin. With zero spin and zero velocity, checkBounds puts a body in a low phase to
     * rest.
     */
    public final void setOffset(int offx, int offy, int offz) {
        this.stepD = offx;
        this.stepE = offy;
        this.stepF = offz;
        this.checkBounds();
    }

    /**
     * Adds to stepA to stepC, the components the integrators treat as velocity. checkBounds then
     * updates the phase, and computeSlot reassigns target from the new X and Z speeds.
     */
    public final void addPosition(int offx, int offy, int offz) {
        this.stepA = FixedMath.add(offx, this.stepA);
        this.stepB = FixedMath.add(offy, this.stepB);
        this.stepC = FixedMath.add(offz, this.stepC);
        this.checkBounds();
        this.computeSlot();
    }

    /**
     * Replaces the velocity and lets checkBounds update the phase. Unlike addPosition, it leaves
     * target unchanged.
     */
    public final void setTargetPosition(int valueA, int valueB, int valueC) {
        this.stepA = valueA;
        this.stepB = valueB;
        this.stepC = valueC;
        this.checkBounds();
    }

    /**
     * Used as the reset height by resetTo and as the base of the floor height in advance.
     */
    public static int getFlagMask() {
        return FixedMath.toRaw(2168);
    }

    public final boolean isEmpty() {
        return true;
    }

    public final void setDepth(int value) {
        this.kind = value;
    }
}

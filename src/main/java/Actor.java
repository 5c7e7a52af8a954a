/**
 * Position lives twice: offsetX, sizeY and offsetY hold the committed X, Y and Z, while hashA,
 * hashB and hashC hold a pending copy. accumulate moves only the pending copy, applyPending
 * commits it, and revertPending discards it.
 */
public final class Actor extends CellHasher {
    public Transform2D path;
    public Vec3 position;
    public int offsetX2;
    public int offsetY2;
    public int target;
    public int timer;
    public int limit;
    public Window targetWin;
    public boolean changed;
    public boolean active;
    /**
     * Starts at 0x800, the same value resetToIdle sets.
     */
    public int state = 0x800;

    public final void setPath(Transform2D value) {
        this.path.set(value);
    }

    public final void applyPending() {
        // sizeY takes hashB and offsetY takes hashC. sizeY is the middle (Y) coordinate, so the
        // order is not alphabetical.
        this.offsetX = hashA;
        this.sizeY = hashB;
        this.offsetY = hashC;
    }

    public final void revertPending() {
        hashA = offsetX;
        hashB = sizeY;
        hashC = offsetY;
    }

    public final boolean isMoving() {
        return (state & 0x1) != 0;
    }

    public final boolean isAttached() {
        return (state & 0x4) != 0;
    }

    public final boolean isHidden() {
        return (state & 0x10) != 0;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * readFrom must consume the same nine ints in this order: state, three position values, four
     * path entries, limit.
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
        // setCurrentPosition sets both the pending and the committed position, so a loaded actor
        // starts with no pending move.
        setCurrentPosition(cd.fromInt(buffer.readInt()), cd.fromInt(buffer.readInt()), cd.fromInt(buffer.readInt()));
        int matXX = cd.fromInt(buffer.readInt());
        int matYX = cd.fromInt(buffer.readInt());
        int matXY = cd.fromInt(buffer.readInt());
        int matYY = cd.fromInt(buffer.readInt());
        path.setValues(matXX, matYX, matXY, matYY);
        buffer.readInt(); // value not used
    }

    public final boolean isLocked() {
        return (state & 0x40) != 0;
    }

    public final boolean isReady() {
        return (state & 0x100) != 0;
    }

    public final boolean isDone() {
        return (state & 0x200) != 0;
    }

    public final boolean isActive() {
        // 0x15E is bits 0x2, 0x4, 0x8, 0x10, 0x40 and 0x100.
        return (state & 0x15E) != 0;
    }

    public final boolean isHeld() {
        // 0x1F is bits 0x1 through 0x10.
        return (state & 0x1F) != 0;
    }

    public final boolean isCollided() {
        // 0xF40 is bits 0x40, 0x100, 0x200, 0x400 and 0x800, so the states set by reset, advance,
        // initialize, tryMove and resetToIdle all count.
        return (state & 0xF40) != 0;
    }

    private boolean isPaused() {
        // 0x1E is bits 0x2 through 0x10; this is the gate for resolveCollision.
        return (state & 0x1E) != 0;
    }

    public final boolean isEnabled() {
        return (state & 0x5E) != 0;
    }

    public final void reset() {
        state = 0x40;
    }

    public final void resetToIdle() {
        state = 0x800;
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Does nothing unless one of the isActive bits is set. resolveCollision may then replace state
     * with 8 or 16.
     */
    public final void activate() {
        if (!isActive()) {
            return;
        }
        active = true;
        changed = true;
        resolveCollision();
    }

    public Actor(int kind) {
        // The constructor argument becomes kind, which getDepth returns.
        super(kind, cd.zero(), cd.zero(), cd.zero());
        this.path = new Transform2D(Transform2D.identity());
        this.timer = cd.wrap(cd.zero());
        this.limit = cd.wrap(cd.zero());
        // -1 means no slot. checkBounds, update and resetTo restore it, and computeSlot sets it
        // when nothing matches.
        this.target = -1;
        this.offsetX2 = cd.unitValue();
        cd.unitValue();
        this.offsetY2 = cd.unitValue();
        this.position = new Vec3();
    }

    /**
     * threeSteps is tested before sixSteps, so 2 wins when both tests pass. Each comparison uses
     * negated stepA or negated stepC.
     */
    public final int classifyCollision() {
        int scaled = cd.wrap(cd.fromInt(0x40000));
        int threeSteps = cd.wrap(cd.times(3, scaled));
        int sixSteps = cd.wrap(cd.times(6, scaled));
        int speedX = cd.wrap(cd.negate(stepA));
        int speedZ = cd.wrap(cd.negate(stepC));
        if (cd.isEqual(threeSteps, speedX) || cd.isEqual(threeSteps, speedZ)) {
            return 2;
        }
        if (cd.isEqual(sixSteps, speedX) || cd.isEqual(sixSteps, speedZ)) {
            return 1;
        }
        return 0;
    }

    /**
     * Runs only while an isHeld bit (0x1F) is set. stepA through stepF are checked in order. If
     * every one passes the zero test, the actor stops with state 1 and no target. Otherwise it
     * becomes state 2 with active and changed set.
     */
    private void checkBounds() {
        if (isHeld()) {
            int a = stepA;
            if (cd.isNear(cd.zero(), a)) {
                a = stepB;
                if (cd.isNear(cd.zero(), a)) {
                    a = stepC;
                    if (cd.isNear(cd.zero(), a)) {
                        a = stepD;
                        if (cd.isNear(cd.zero(), a)) {
                            a = stepE;
                            if (cd.isNear(cd.zero(), a)) {
                                a = stepF;
                                if (cd.isNear(cd.zero(), a)) {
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
     * The first match wins, in the order 2, 1, 0. Only stepA and stepC, negated, are compared.
     */
    private void computeSlot() {
        int scaled = cd.wrap(cd.fromInt(0x40000));
        int firstSlot = cd.wrap(cd.combine(1, scaled));
        int secondSlot = cd.wrap(cd.combine(2, scaled));
        int thirdSlot = cd.wrap(cd.times(30, scaled));
        int speedX = cd.wrap(cd.negate(stepA));
        int speedZ = cd.wrap(cd.negate(stepC));
        if (cd.isEqual(firstSlot, speedX) || cd.isEqual(firstSlot, speedZ)) {
            this.target = 2;
            return;
        }
        if (cd.isEqual(secondSlot, speedX) || cd.isEqual(secondSlot, speedZ)) {
            this.target = 1;
            return;
        }
        if (cd.isEqual(thirdSlot, speedX) || cd.isEqual(thirdSlot, speedZ)) {
            this.target = 0;
        } else {
            this.target = -1;
        }
    }

    /**
     * Only runs while an isPaused bit (0x1E) is set. It ends in state 8, or in state 16 when the
     * spin test fails and getDepth is 0. In the state-16 case stepD and stepF are left unchanged.
     */
    private void resolveCollision() {
        int spinScale = cd.fromInt(2168);
        if (!this.isPaused()) {
            return;
        }
        int velX = cd.wrap(this.stepA);
        int velZ = cd.wrap(this.stepC);
        int spinX = cd.wrap(cd.mulShift(spinScale, 16, this.stepD));
        int spinZ = cd.wrap(cd.mulShift(spinScale, 16, this.stepF));
        int velXShifted = cd.shiftRight(16, velX);
        int speed = cd.wrap(cd.add(cd.shiftRight(16, velZ), velXShifted));
        int spinXShifted = cd.shiftRight(16, spinX);
        int spin = cd.wrap(cd.add(cd.shiftRight(16, spinZ), spinXShifted));
        int spinFactor = cd.fromInt(1980644);
        if (cd.isLessEqual(spin, speed)) {
            this.state = 8;
            int magnitude = cd.negate(velX);
            if (cd.isGreater(cd.negate(spinZ), magnitude)) {
                // stepF is derived from half of velX, while stepD below uses velZ unhalved. update
                // and applyForce follow the same pattern.
                this.stepF = cd.mulShift(spinFactor, 16, cd.halve(velX));
            }
            magnitude = cd.negate(velZ);
            if (cd.isGreater(cd.negate(spinX), magnitude)) {
                this.stepD = cd.mulShift(spinFactor, 16, velZ);
            }
        } else {
            if (this.getDepth() == 0) {
                this.state = 16;
                return;
            }
            this.state = 8;
            this.stepF = cd.halve(cd.mulShift(spinFactor, 16, velX));
            this.stepD = cd.mulShift(spinFactor, 16, velZ);
        }

    }

    public static int getAxisMask() {
        return cd.fromInt(385286);
    }

    public static int getLayerMask() {
        return cd.fromInt(879784000);
    }

    public static int getSlotMask() {
        return cd.fromInt(4337);
    }

    public final int getDepth() {
        return this.kind;
    }

    public final void setCurrentPosition(int valueA, int valueB, int valueC) {
        this.hashA = valueA;
        this.hashB = valueB;
        this.hashC = valueC;
        this.offsetX = valueA;
        this.sizeY = valueB;
        this.offsetY = valueC;
    }

    public final void resetTo(int coord1, int coord2) {
        // The Y coordinate is always reset to the getFlagMask value, whatever the caller passes.
        setCurrentPosition(coord1, Actor.getFlagMask(), coord2);
        this.path.setIdentity();
        this.state = 1;
        this.targetWin = null;
        this.target = -1;
    }

    public final void initialize(int startX, int limitValue) {
        int height = cd.fromInt(13011);
        this.offsetX = startX;
        this.sizeY = cd.halve(height);
        this.offsetY = cd.fromInt(0);
        this.stepA = cd.fromInt(6554);
        this.stepC = cd.zero();
        this.stepB = cd.zero();
        int spinFactor = cd.fromInt(1980644);
        this.stepF = cd.zero();
        this.stepE = cd.mulShift(spinFactor, 16, cd.halve(this.stepA));
        this.stepD = cd.zero();
        this.limit = limitValue;
        // 0x200 is the isDone bit.
        this.state = 0x200;
    }

    public final void advance(int dt) {
        int velX = cd.wrap(this.stepA);
        int velY = cd.wrap(this.stepB);
        int velZ = cd.wrap(this.stepC);
        int posX = cd.wrap(this.offsetX);
        int posY = cd.wrap(this.sizeY);
        int nextY = posY;
        int posZ = cd.wrap(this.offsetY);
        // targetWin is read without a null check inside the floor branch, so it must be set
        // whenever that branch can run. resetTo clears it.
        CellHasher anchor = this.targetWin;
        int halfHeight = cd.halve(cd.fromInt(13011));
        int lift = cd.scale(0, cd.combine(1, getFlagMask()));
        int floor = cd.wrap(cd.add(cd.add(getFlagMask(), lift), halfHeight));
        int newVelY;
        // When the floor test passes, Y snaps to floor, spin is zeroed, X and Z are taken from
        // targetWin, the velocity is rebuilt from the offset to fixed points, and state becomes
        // 256 (0x100, the isReady bit). Otherwise only the Y velocity changes, by a fixed constant
        // scaled by dt.
        if (cd.isGreater(floor, posY)) {
            nextY = floor;
            cd.zero();
            int restY = cd.zero();
            cd.zero();
            this.stepD = cd.zero();
            this.stepE = cd.zero();
            this.stepF = cd.zero();
            posX = anchor.offsetX;
            posZ = anchor.offsetY;
            int deltaX = cd.subtract(posX, cd.fromInt(32768));
            int deltaZ = cd.subtract(posZ, cd.fromInt(65536));
            int bounce = cd.fromInt(13107);
            int deltaXShifted = cd.shiftRight(16, deltaX);
            int partialSum = cd.add(cd.shiftRight(16, restY), deltaXShifted);
            int inverse = cd.divide(16, cd.wrap(cd.multiply(16, cd.add(cd.shiftRight(16, deltaZ), partialSum))));
            int dirX = cd.mulShift(inverse, 16, deltaX);
            int dirY = cd.mulShift(inverse, 16, restY);
            int dirZ = cd.mulShift(inverse, 16, deltaZ);
            velX = cd.mulShift(bounce, 16, dirX);
            newVelY = cd.mulShift(bounce, 16, dirY);
            velZ = cd.mulShift(bounce, 16, dirZ);
            this.state = 256;
        }
        else {
            newVelY = cd.add(cd.mulShift(dt, 16, cd.fromInt(-642908)), velY);
        }

        // The new velocities are stored first, and the positions below are advanced with those new
        // values, not the old ones.
        this.stepA = velX;
        this.stepB = newVelY;
        this.stepC = velZ;
        this.offsetX = cd.add(posX, cd.mulShift(dt, 16, velX));
        this.sizeY = cd.add(nextY, cd.mulShift(dt, 16, newVelY));
        this.offsetY = cd.add(posZ, cd.mulShift(dt, 16, velZ));
        // position is reused as the per-step spin vector: dt times stepD, stepE and stepF, folded
        // into path.
        this.position.x = cd.mulShift(dt, 16, this.stepD);
        this.position.y = cd.mulShift(dt, 16, this.stepE);
        this.position.z = cd.mulShift(dt, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
        this.changed = false;
    }

    // returns true if the limit state is reached
    public final boolean tryMove(int dt) {
        if (cd.isNear(cd.zero(), dt)) {
            this.offsetX = this.limit;
        }
        if (cd.isNear(this.limit, this.offsetX)) {
            this.state = 1024;
        }
        else {
            int posX = this.offsetX;
            this.offsetX = cd.add(cd.mulShift(dt, 16, this.stepA), posX);
            if (cd.isEqual(this.limit, this.offsetX)) {
                this.offsetX = this.limit;
            }
            this.position.x = cd.mulShift(dt, 16, this.stepD);
            this.position.y = cd.mulShift(dt, 16, this.stepE);
            this.position.z = cd.mulShift(dt, 16, this.stepF);
            this.path.multiplyBy(this.position, 16);
        }
        return this.state == 1024;
    }

    public final void applyForce(int elapsed) {
        int posX = this.offsetX;
        this.offsetX = cd.add(cd.mulShift(elapsed, 16, this.stepA), posX);
        int posZ = this.offsetY;
        this.offsetY = cd.add(cd.mulShift(elapsed, 16, this.stepC), posZ);
        int spinFactor = cd.fromInt(1980644);
        this.stepF = cd.mulShift(spinFactor, 16, cd.halve(this.stepA));
        this.stepD = cd.mulShift(spinFactor, 16, this.stepC);
        this.position.x = cd.mulShift(elapsed, 16, this.stepD);
        this.position.y = cd.mulShift(elapsed, 16, this.stepE);
        this.position.z = cd.mulShift(elapsed, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
    }

    public final void update(int dt) {
        int velX = cd.wrap(stepA);
        int velY = cd.wrap(stepB);
        int velZ = cd.wrap(stepC);
        int posX = cd.wrap(offsetX);
        int nextX = posX;
        int posZ = cd.wrap(offsetY);
        int nextZ = posZ;
        int minSpeed = cd.fromInt(0x42);
        int newVelX;
        int newVelZ;
        // State 4 counts timer down while applying offsetX2 and offsetY2 each step. The actor
        // stops with state 1, zeroed spin and no target when the timer test fails or all three
        // velocities pass the zero test.
        if (this.state == 4) {
            if (cd.isEqual(dt, this.timer)) {
                newVelX = cd.add(cd.mulShift(dt, 16, this.offsetX2), velX);
                newVelZ = cd.add(cd.mulShift(dt, 16, this.offsetY2), velZ);
                if (cd.isLess(minSpeed, cd.negate(newVelX))) {
                    newVelX = cd.zero();
                }
                if (cd.isLess(minSpeed, cd.negate(newVelZ))) {
                    newVelZ = cd.zero();
                }
                if (cd.isNear(cd.zero(), newVelX)
                        && cd.isNear(cd.zero(), velY)
                        && cd.isNear(cd.zero(), newVelZ)) {
                    this.active = false;
                    this.changed = false;
                    this.state = 1;
                    this.stepD = cd.zero();
                    this.stepE = cd.zero();
                    this.stepF = cd.zero();
                    this.target = -1;
                }
                else {
                    nextX = cd.add(cd.mulShift(dt, 16, newVelX), posX);
                    nextZ = cd.add(cd.mulShift(dt, 16, newVelZ), posZ);
                    int spinFactor = cd.fromInt(1980644);
                    this.stepF = cd.mulShift(spinFactor, 16, cd.halve(newVelX));
                    this.stepD = cd.mulShift(spinFactor, 16, newVelZ);
                    this.timer = cd.subtract(dt, this.timer);
                }
            }
            else {
                this.active = false;
                this.changed = false;
                this.state = 1;
                newVelX = cd.zero();
                newVelZ = cd.zero();
                this.stepD = cd.zero();
                this.stepE = cd.zero();
                this.stepF = cd.zero();
                this.target = -1;
            }
        }
        else {
            int spinScale = cd.fromInt(2168);
            int contactX = cd.wrap(cd.add(cd.mulShift(spinScale, 16, this.stepF), velX));
            int contactZ = cd.wrap(cd.subtract(cd.mulShift(spinScale, 16, this.stepD), velZ));
            int contactXShifted = cd.shiftRight(16, contactX);
            int contactSpeed = cd.wrap(cd.add(cd.shiftRight(16, contactZ), contactXShifted));
            // Below this contact threshold the actor switches to state 4. The recursive call then
            // takes the state-4 branch, so it recurses only once.
            if (cd.isGreater(cd.fromInt(2621), contactSpeed)) {
                this.state = 4;
                int velXShifted = cd.shiftRight(16, velX);
                int speed = cd.wrap(cd.shiftLeft(16, cd.add(cd.shiftRight(16, velZ), velXShifted)));
                // With zero speed the previous offsetX2 and offsetY2 are kept, because dividing
                // would be invalid.
                if (!cd.isNear(cd.zero(), speed)) {
                    int inverse = cd.wrap(cd.divide(16, speed));
                    int dirX = cd.wrap(cd.mulShift(inverse, 16, velX));
                    int dirZ = cd.wrap(cd.mulShift(inverse, 16, velZ));
                    int friction = cd.fromInt(-5786);
                    this.offsetX2 = cd.mulShift(friction, 16, dirX);
                    this.offsetY2 = cd.mulShift(friction, 16, dirZ);
                }
                this.timer = cd.mulShift(cd.fromInt(742281), 16, speed);
                this.update(dt);
                return;
            }

            int inverse = cd.wrap(cd.scaleDown(16, contactSpeed));
            int dirX = cd.wrap(cd.mulShift(inverse, 16, contactX));
            int dirZ = cd.wrap(cd.mulShift(inverse, 16, contactZ));
            int friction = cd.fromInt(-131072);
            int accelX = cd.wrap(cd.mulShift(friction, 16, dirX));
            int accelZ = cd.wrap(cd.mulShift(friction, 16, dirZ));
            int oldVelX = cd.wrap(velX);
            int oldVelZ = cd.wrap(velZ);
            newVelX = cd.add(cd.mulShift(dt, 16, accelX), velX);
            newVelZ = cd.add(cd.mulShift(dt, 16, accelZ), velZ);
            if (cd.isLess(minSpeed, cd.negate(newVelX))) {
                newVelX = cd.zero();
            }
            if (cd.isLess(minSpeed, cd.negate(newVelZ))) {
                newVelZ = cd.zero();
            }

            // Both velocities settling gives state 16. Positions are then left unchanged, but the
            // spin update below still runs.
            if (cd.isNear(cd.zero(), newVelX) && cd.isNear(cd.zero(), newVelZ)) {
                this.state = 16;
            }
            else {
                nextX = cd.add(cd.mulShift(dt, 16, newVelX), posX);
                nextZ = cd.add(cd.mulShift(dt, 16, newVelZ), posZ);
            }
            int spinGain = cd.fromInt(4951608);
            int spinX = this.stepD;
            // Spin changes in proportion to the velocity change: stepD follows Z and stepF follows
            // X, with the opposite sign.
            this.stepD = cd.add(cd.mulShift(cd.subtract(newVelZ, oldVelZ), 16, spinGain), spinX);
            int spinZ = this.stepF;
            this.stepF = cd.add(cd.mulShift(cd.subtract(oldVelX, newVelX), 16, spinGain), spinZ);
            // Only state 2, as set by checkBounds, re-enters resolveCollision, which may switch
            // state to 8 or 16.
            if (this.state == 2) {
                this.resolveCollision();
            }
        }

        this.stepA = newVelX;
        this.stepB = velY;
        this.stepC = newVelZ;
        this.offsetX = nextX;
        this.offsetY = nextZ;
        // stepE is kept and shifted by 50·dt only while the test passes. Otherwise it is zeroed
        // every step.
        if (cd.isEqual(cd.fromInt(52429), cd.negate(this.stepE))) {
            int spinY = this.stepE;
            if (cd.isEqual(cd.zero(), spinY)) {
                this.stepE = cd.subtract(cd.scale(50, dt), this.stepE);
            }
            else {
                this.stepE = cd.add(cd.scale(50, dt), this.stepE);
            }
        }
        else {
            this.stepE = cd.zero();
        }
        this.position.x = cd.mulShift(dt, 16, this.stepD);
        this.position.y = cd.mulShift(dt, 16, this.stepE);
        this.position.z = cd.mulShift(dt, 16, this.stepF);
        this.path.multiplyBy(this.position, 16);
        // changed is cleared after every step. activate and checkBounds are what set it.
        this.changed = false;
    }

    public final void accumulate(int dt) {
        int deltaX = cd.wrap(cd.mulShift(dt, 16, this.stepA));
        int deltaY = cd.wrap(cd.mulShift(dt, 16, this.stepB));
        int deltaZ = cd.wrap(cd.mulShift(dt, 16, this.stepC));
        this.hashA = cd.add(deltaX, this.hashA);
        this.hashB = cd.add(deltaY, this.hashB);
        this.hashC = cd.add(deltaZ, this.hashC);
    }

    public final void addOffset(int offx, int offy, int offz) {
        this.stepD = cd.add(offx, stepD);
        this.stepE = cd.add(offy, stepE);
        this.stepF = cd.add(offz, stepF);
        this.checkBounds();
    }

    public final void setOffset(int offx, int offy, int offz) {
        this.stepD = offx;
        this.stepE = offy;
        this.stepF = offz;
        this.checkBounds();
    }

    public final void addPosition(int offx, int offy, int offz) {
        this.stepA = cd.add(offx, this.stepA);
        this.stepB = cd.add(offy, this.stepB);
        this.stepC = cd.add(offz, this.stepC);
        this.checkBounds();
        // computeSlot runs after checkBounds, so its target overrides the -1 that a stop would
        // set. setTargetPosition skips this step and keeps whatever target it had.
        this.computeSlot();
    }

    public final void setTargetPosition(int valueA, int valueB, int valueC) {
        this.stepA = valueA;
        this.stepB = valueB;
        this.stepC = valueC;
        this.checkBounds();
    }

    public static int getFlagMask() {
        return cd.fromInt(2168);
    }

    public final boolean isEmpty() {
        return true;
    }

    public final void setDepth(int value) {
        this.kind = value;
    }
}

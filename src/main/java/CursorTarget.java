/**
 * Moves and aims one cursor target through the shared game state reached via GameScreen2's
 * settings. drawSlot nudges board cell 0 along an axis picked by a direction code. drawStack
 * pushes a scaled offset into the MeshState buffer. aimAtClosestUnit takes the unit from
 * findClosestUnit and adds a segment, derived from the direction to that unit, to the same buffer.
 * writeState and readState move mode and the buffer together, in one fixed order.
 */
public class CursorTarget {
    public final void drawSlot(int i, int i2) {
        int stage = GameScreen2.getInstance2().getSettings().startLevel.controller.stage;
        // True in stages 0 and 2 and false otherwise; it is passed to nudgeCell as its last
        // argument.
        boolean z = stage == 2 | stage == 0;
        int offset = FixedMath.emptyValue();
        // A zero magnitude uses the fixed 655 instead of 66 per step, so i2 = 3 gives toRaw(198)
        // and i2 = 0 gives toRaw(655).
        if (i2 == 0) {
            offset = FixedMath.toRaw(655);
        } else {
            offset = FixedMath.toRaw(66 * i2);
        }
        // Codes 3 and 1 reverse the offset, while codes 4 and 2 keep its sign.
        if (i == 3) {
            offset = FixedMath.negate(offset);
        } else if (i == 1) {
            offset = FixedMath.negate(offset);
        }
        int defaultIndex = defaultIndex();
        GameState gameState = GameScreen2.getInstance2().getSettings().startLevel;
        Arena arena = gameState.board;
        // Codes 3 and 4 put the offset in the first coordinate and codes 1 and 2 in the second;
        // any other code moves nothing.
        if (i == 3) {
            arena.nudgeCell(defaultIndex, offset, FixedMath.zero(), z);
        } else if (i == 4) {
            arena.nudgeCell(defaultIndex, offset, FixedMath.zero(), z);
        } else if (i == 1) {
            arena.nudgeCell(defaultIndex, FixedMath.zero(), offset, z);
        } else if (i == 2) {
            arena.nudgeCell(defaultIndex, FixedMath.zero(), offset, z);
        }
        // ready is set even when the code matched no direction.
        gameState.ready = true;
    }

    public final void drawStack(int i, int i2, int i3) {
        // Only codes 3 and 4 add a vertex; any other code leaves the buffer unchanged.
        if (i == 3 || i == 4) {
            int offset = FixedMath.emptyValue();
            if (i3 == 0) {
                offset = FixedMath.toRaw(286);
            } else {
                int raw = FixedMath.toRaw(14);
                // Integer division truncates, so i2 = 1000 gives 96 and i2 = 1999 gives 191 before
                // the result is converted and added to 14.
                int raw2 = FixedMath.toRaw((i2 * 96) / 1000);
                int add = FixedMath.add(raw2, raw);
                // The sum is replaced by 206 whenever isGreater(206, sum) holds, so small i2
                // values all share that one floor.
                if (FixedMath.isGreater(FixedMath.toRaw(206), add)) {
                    add = FixedMath.toRaw(206);
                }
                // i3 is moved up by 16 bits before the shift-16 multiply, so the step count scales
                // the clamped size.
                offset = FixedMath.mulShifted(FixedMath.shiftLeftFixed(i3, 16), 16, add);
            }
            // With stats enabled, the offset is divided by powerOfTwo(16) plus the helper's
            // factor, so a larger factor gives a smaller offset.
            if (GameScreen2.getInstance2().getStats().enabled) {
                int factor = FixedMath.normalizeValue(GameScreen2.getInstance2().getSettings().startLevel.helper.factor);
                offset = FixedMath.divideShifted(FixedMath.add(FixedMath.powerOfTwo(16), factor), 16, offset);
            }
            if (i == 4) {
                offset = FixedMath.negate(offset);
            }
            this.buffer.addVertex(offset);
        }
    }

    public int kind;
    public int mode;
    public MeshState buffer;
    public Vec3 position;

    public CursorTarget(int i) {
        this.kind = i;
        // mode stays -1 until readState replaces it.
        this.mode = -1;
        this.position = new Vec3(FixedMath.zero());
        this.buffer = new MeshState();
    }

    public void onStart() {
    }

    public final void readState(PacketBuffer packet) {
        // Reads must follow the order writeState writes: one byte for mode, then the buffer.
        this.mode = packet.readByte();
        this.buffer.deserialize(packet);
    }

    public final void writeState(PacketBuffer packet) {
        // The cast keeps only the low 8 bits, so mode survives a round trip only within -128..127.
        packet.writeByte((byte) this.mode);
        this.buffer.serialize(packet);
    }

    public void onStop() {
    }

    public final boolean isActive() {
        int stage = GameScreen2.getInstance2().getSettings().startLevel.controller.stage;
        if (stage == 2) {
            return true;
        }
        if (stage == 1) {
            return true;
        }
        return stage == 0;
    }

    public final PhysicsBody findClosestUnit() {
        GameState gameState = GameScreen2.getInstance2().getSettings().startLevel;
        RoundState roundState = gameState.controller;
        Arena arena = gameState.board;
        Footprint cell = arena.getCell(0);
        // Distances are measured from the step coordinates of cell 0.
        int originX = FixedMath.normalizeValue(cell.stepX);
        int originY = FixedMath.normalizeValue(cell.stepY);
        PhysicsBody physicsBody = null;
        // Starting from maxValue lets the first eligible unit set the running value.
        int closestDistance = FixedMath.normalizeValue(FixedMath.maxValue());
        // The loop walks down from limit - 1 to 1, so cell 0 is never a candidate and a limit of 1
        // or less returns null.
        for (int size = roundState.limit - 1; size > 0; size--) {
            PhysicsBody cell2 = arena.getCell(size);
            if (cell2.isTargetable() && roundState.isAllowed(size)) {
                int dx = FixedMath.normalizeValue(FixedMath.subtract(cell2.stepX, originX));
                int dy = FixedMath.normalizeValue(FixedMath.subtract(cell2.stepY, originY));
                int square = FixedMath.square(16, dx);
                // This is a squared distance with no square root; squares keep the same ordering
                // as the distances themselves.
                int distance = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, dy), square));
                if (FixedMath.isLess(closestDistance, distance)) {
                    physicsBody = cell2;
                    closestDistance = distance;
                }
            }
        }
        return physicsBody;
    }

    // Turns towards the closest unit relative to the unit in cell 0.
    public final void aimAtClosestUnit() {
        PhysicsBody findClosestUnit = findClosestUnit();
        // When there is no candidate, the buffer is left unchanged.
        if (findClosestUnit != null) {
            Footprint cell = GameScreen2.getInstance2().getSettings().startLevel.board.getCell(0);
            int normalizeValue = FixedMath.normalizeValue(cell.stepX);
            int normalizeValue2 = FixedMath.normalizeValue(cell.stepY);
            int normalizeValue3 = FixedMath.normalizeValue(findClosestUnit.stepX);
            int normalizeValue4 = FixedMath.normalizeValue(findClosestUnit.stepY);
            int normalizeValue5 = FixedMath.normalizeValue(FixedMath.zero());
            int normalizeValue6 = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
            int normalizeValue7 = FixedMath.normalizeValue(FixedMath.subtract(normalizeValue3, normalizeValue));
            int normalizeValue8 = FixedMath.normalizeValue(FixedMath.subtract(normalizeValue4, normalizeValue2));
            // The relative vector goes into position's x and z so magnitudeFixed can give its
            // length; position.y is not touched.
            this.position.x = normalizeValue7;
            this.position.z = normalizeValue8;
            int normalizeValue9 = FixedMath.normalizeValue(this.position.magnitudeFixed());
            // This is the dot product of (dx, dz) with the unit vector (0, 1), which reduces to
            // dz.
            int mulShifted = FixedMath.mulShifted(normalizeValue7, 16, normalizeValue5);
            int add = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalizeValue8, 16, normalizeValue6), mulShifted));
            // A unit at the same spot gives zero length, and returning here avoids dividing by it.
            if (FixedMath.isEqual(FixedMath.zero(), normalizeValue9)) {
                return;
            }
            // dz is divided by the length and passed through roundValue; for dx = 3 and dz = 4 the
            // ratio is 4/5.
            int normalizeValue10 = FixedMath.normalizeValue(ShadowMath.roundValue(FixedMath.normalizeValue(FixedMath.divideShifted(normalizeValue9, 16, add))));
            int normalizeValue11 = normalizeValue10;
            // The ratio alone cannot tell left from right, so the sign of dx is applied: dx = -3
            // with dz = 4 negates the rounded value.
            if (FixedMath.isNegative(normalizeValue7)) {
                normalizeValue11 = FixedMath.negate(normalizeValue10);
            }
            this.buffer.addSegment(normalizeValue11);
            return;
        }
    }

    /**
     * The result is always 0, so drawSlot always nudges cell 0.
     */
    public static int defaultIndex() {
        return 0;
    }

    public boolean isBlocked() {
        return false;
    }
}

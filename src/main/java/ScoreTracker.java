/**
 * Per-player aim and motion helper over the board in GameApp's score state. findBestTarget picks a
 * held, allowed piece measured from piece 0, and applyPosition turns the MotionState stream toward
 * it. applyLayout places the board's state view by origin and jitter. applyRange and applyValue
 * feed computed fixed-point amounts into the stream. writeState and readState persist
 * selectedIndex, visible and the stream, in the same order.
 */
public class ScoreTracker {
    public boolean visible;
    public int slotIndex;
    public int selectedIndex;
    public MotionState stream;
    public Vec3 position;

    /**
     * Turns the aim toward the chosen piece as seen from piece 0. With no target, nothing changes.
     */
    public final void applyPosition() {
        CellHasher best_target;
        if ((best_target = this.findBestTarget()) == null) return;

        CellHasher center = GameApp.current().getScores().state.stateView.getPiece(0);
        int origin_x = FixedMath.toFixed(center.offsetX);
        int origin_y = FixedMath.toFixed(center.offsetY);
        int target_x = FixedMath.toFixed(best_target.offsetX);
        int target_y = FixedMath.toFixed(best_target.offsetY);
        int zero = FixedMath.toFixed(FixedMath.zero());
        int one = FixedMath.toFixed(FixedMath.powerOfTwo(16));

        int dx = FixedMath.toFixed(FixedMath.subtract(target_x, origin_x));
        int dy = FixedMath.toFixed(FixedMath.subtract(target_y, origin_y));

        // Filling x and z with the offset makes magnitudeFixed the distance to the target.
        this.position.x = dx;
        this.position.z = dy;

        int len = FixedMath.toFixed(this.position.magnitudeFixed());
        // Dot product of the offset with the vector (zero, one), so only the dy term contributes.
        int dot = FixedMath.mulShifted(dx, 16, zero);
        dot = FixedMath.toFixed(FixedMath.add(FixedMath.mulShifted(dy, 16, one), dot));
        // A target at the same spot as piece 0 leaves the aim unchanged, which also avoids
        // dividing by a zero length.
        if (FixedMath.isEqual(FixedMath.zero(), len))
        return;

        // heading of the target relative to the first piece
        int angle = FixedMath.toFixed(SlotUtil.finalizeValue(FixedMath.toFixed(FixedMath.divideShifted(len, 16, dot))));
        // The result is negated for targets with negative dx, so the angle's sign tells which side
        // of piece 0 the target lies on.
        if (FixedMath.isNegative(dx)) angle = FixedMath.negate(angle);
        this.stream.loadSeed(angle);
    }

    public final void writeState(SaveBuffer buffer) {
        buffer.writeByte((byte) this.selectedIndex);
        buffer.writeBool(this.visible);
        this.stream.save(buffer);
    }

    /**
     * Example: jitter 0 gives 655, and jitter 3 gives 198. Origins 1 and 3 negate it. Origins 3
     * and 4 offset along the first axis, and 1 and 2 along the second. Any other origin places
     * nothing, but transitionPending is still set.
     */
    public final void applyLayout(int origin, int jitter) {
        int puzzle_state = GameApp.current().getScores().state.spriteSet.phase;
        boolean airborne = puzzle_state == 2 || puzzle_state == 0;
        FixedMath.emptyValue();
        int dim = (jitter == 0 ? 655 : jitter * 66);

        dim = FixedMath.toRaw(dim);
        if (origin == 3 || origin == 1) dim = FixedMath.negate(dim);
        int base = zero();
        GameState board = GameApp.current().getScores().state;
        PuzzleBoard state_view = board.stateView;

        if (origin == 3 || origin == 4) state_view.placeAt(base, dim, FixedMath.zero(), airborne);
        else if (origin == 1 || origin == 2) state_view.placeAt(base, FixedMath.zero(), dim, airborne);
        board.transitionPending = true;
    }

    public void onReset() {
    }

    public void onTick() {
    }

    public boolean canUse() {
        return false;
    }

    /**
     * Only p1 3 and 4 do anything, and 4 reverses the sign. For example, p2 1000 gives 96 + 14 =
     * 110, which is raised to 206. p2 3000 gives 302, which is kept, and that figure is scaled by
     * p3. p3 0 uses 286 instead.
     */
    public final void applyRange(int p1, int p2, int p3) {
        if (p1 != 3 && p1 != 4) return;

        FixedMath.emptyValue();
        int rand_value;
        if (p3 == 0) {
            rand_value = FixedMath.toRaw(286);
        } else {
            int unit = FixedMath.toRaw(14);
            int tmp = FixedMath.add(FixedMath.toRaw(96 * p2 / 1000), unit);
            if (FixedMath.isGreater(FixedMath.toRaw(206), tmp)) tmp = FixedMath.toRaw(206);
            rand_value = FixedMath.mulShifted(FixedMath.shiftLeftFixed(p3, 16), 16, tmp);
        }
        if (GameApp.current().getStats().enabled) {
            int stage_scale = FixedMath.toFixed(GameApp.current().getScores().state.group.bestCost);
            // With stats enabled, the amount is divided using one plus the group's bestCost.
            rand_value = FixedMath.divideShifted(FixedMath.add(FixedMath.powerOfTwo(16), stage_scale), 16, rand_value);
        }
        if (p1 == 4) rand_value = FixedMath.negate(rand_value);
        this.stream.appendVector(rand_value);
    }

    /**
     * opCodes 2 and 1 push to phase C and 4 and 3 to phase B. 1 and 3 push the negated amount, and
     * any other opCode does nothing.
     */
    public final void applyValue(int opCode, int p1, int p2) {
        FixedMath.emptyValue();
        int unit;
        if (p2 == 0) {
            unit = FixedMath.toRaw(6554);
        } else {
            unit = FixedMath.mulShifted(FixedMath.toFixed(FixedMath.divide(10, FixedMath.shiftLeftFixed(p1, 16))), 16, FixedMath.toRaw(5308));
        }

        switch (opCode) {
            case 2: {
                this.stream.updatePhaseC(unit);
                break;
            }

            case 1: {
                unit = FixedMath.negate(unit);
                this.stream.updatePhaseC(unit);
                break;
            }

            case 4: {
                this.stream.updatePhaseB(unit);
                break;
            }

            case 3: {
                unit = FixedMath.negate(unit);
                this.stream.updatePhaseB(unit);
            }
        }
    }

    /**
     * True only for phases 0, 1 and 2.
     */
    public final boolean isModeValid() {
        int p = GameApp.current().getScores().state.spriteSet.phase;
        return p == 2 || p == 1 || p == 0;
    }

    public final void readState(SaveBuffer buffer) {
        this.selectedIndex = buffer.readByte();
        this.visible = buffer.readBool();
        this.stream.load(buffer);
    }

    /**
     * selectedIndex -1 means nothing is selected. visible starts from the stats muted flag.
     */
    public ScoreTracker(int index) {
        this.slotIndex = index;
        this.selectedIndex = -1;
        this.visible = GameApp.current().getStats().muted;
        this.position = new Vec3(FixedMath.zero());
        this.stream = new MotionState();
    }

    /**
     * Scans pieces from limit - 1 down to 1, skipping piece 0, which is the origin. It compares
     * squared distances from piece 0 for held, allowed pieces only. Returns null when no piece
     * qualifies.
     */
    public final Actor findBestTarget() {
        GameState spritePool = GameApp.current().getScores().state;
        TurnState position_map = spritePool.spriteSet;
        PuzzleBoard state_view = spritePool.stateView;

        CellHasher origin = state_view.getPiece(0);
        int origin_x = FixedMath.toFixed(origin.offsetX);
        int origin_y = FixedMath.toFixed(origin.offsetY);
        Actor selected_tile = null;
        int best_value = FixedMath.toFixed(FixedMath.maxValue());

        int i = position_map.limit - 1;
        while (i > 0) {
            Actor tile = state_view.getPiece(i);
            int tile_value;
            if (tile.isHeld() && position_map.isAllowed(i)) {
                int dx = FixedMath.toFixed(FixedMath.subtract(tile.offsetX, origin_x));
                int dy = FixedMath.toFixed(FixedMath.subtract(tile.offsetY, origin_y));
                dx = FixedMath.square(16, dx);
                dy = FixedMath.square(16, dy);
                tile_value = FixedMath.toFixed(FixedMath.add(dy, dx));
                if (FixedMath.isLess(best_value, tile_value)) {
                    best_value = tile_value;
                    selected_tile = tile;
                }
            }
            i--;
        }
        return selected_tile;
    }

    /**
     * Always 0; applyLayout uses it as the base position.
     */
    public static int zero() {
        return 0;
    }
}

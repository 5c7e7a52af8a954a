/**
 * Advances a set of board pieces through time in fixed-point steps, finding and resolving contacts
 * between pieces, with the four slots from getSlot, and with the segments of a piece's target
 * window. Each pass of solve first runs propagate to move changed pieces. It then runs sweep to
 * refresh a triangular table of per-pair check times and to queue contacts due within the current
 * step. Finally it either runs resolveGroup to apply the earliest queued contacts as impulses or,
 * with none queued, consumes the whole step. The fields step and offset hold the time still to
 * cover in the current slice and the time already consumed, and cached check times are compared
 * against step plus offset. The busy flag gates solving: the constructor and reset set it, setEdge
 * and propagate clear it, and solve loops only while it is clear and the scheduler is not full.
 */
public final class Solver
{
    /**
     * Lookup table of 256 square roots filled by the constructor: entry i holds sqrtFixed of i
     * steps of toRaw(64), read by the first branch of fastSqrt.
     */
    public int[] tableA;
    /**
     * Second square-root table, entry i holding sqrtFixed of i steps of toRaw(256), read by the
     * middle branch of fastSqrt.
     */
    public int[] tableB;
    /**
     * Scratch array that tracker.collect fills with the contacts of one batch; resolveGroup reads
     * only the first count entries that collect reports.
     */
    public Session[] pairs = new Session[20];
    public GameState host;
    /**
     * Time still to cover in the current slice: solve restarts it at toRaw(2097), resolveGroup
     * takes each contact delay out of it, and it becomes zero when a pass queues no contacts.
     */
    public int step;
    /**
     * Simulated time already consumed; it gains either the whole step or each contact delay, and
     * cached check times are written with it added so they stay comparable with step plus offset.
     */
    public int offset;
    /**
     * Queue of predicted contacts, each holding a time, two bodies and a normal; applyLink,
     * applyEdge and predictContact add entries, and resolveGroup consumes them in batches.
     */
    public SlotQueue tracker;
    public FrameBuffer scheduler;
    /**
     * While set, canContinue is false and solve does nothing; only propagate and setEdge clear it.
     */
    public boolean busy;
    /**
     * Number of piece kinds, read from stateView.nextId; matrix has this many rows.
     */
    public int size;
    /**
     * Scratch vectors reused by every placeGroup call, so each contact creates only the one Vec3
     * needed for the fallback tangent; armA and armB hold the two contact arms after they move
     * into the contact frame.
     */
    public Vec3 armA;
    public Vec3 armB;
    public Vec3 impulse;
    /**
     * velocityDelta and angularDelta carry one body's change at a time into applyImpulse, so each
     * body's applyImpulse must run before the other body's values overwrite them.
     */
    public Vec3 velocityDelta;
    public Vec3 angularDelta;
    /**
     * Receives the cross product taken from the normal when the sliding tangent cannot be
     * normalised.
     */
    public Vec3 fallbackTangent;
    /**
     * Triangular table of check times indexed [row][col], where row must be at least col because
     * row r holds r + 1 cells; with size 4 the rows hold 1, 2, 3 and 4 cells, 10 in all. A pair is
     * re-examined in sweep only when matches passes for its cell.
     */
    public int[][] matrix = (int[][]) null;
    /**
     * Contact basis rebuilt for every contact and used to move the arms into the contact frame;
     * workB is a copy that maps impulse and spin back to world axes.
     */
    public Matrix3 work;
    public Matrix3 workB;

    /**
     * Sets the target position and offset of piece 0 and releases the solver, since clearing busy
     * lets the next solve call run. In sprite phase 2 all six inputs are first multiplied with a
     * 16-bit shift by the same factor from toRaw(72090), so position and offset scale together.
     */
    public final void setEdge(int x, int y, int z, int offsetX, int offsetY, int offsetZ) {
        if (this.host.spriteSet.phase == 2) 
        {
            int scale = FixedMath.toRaw(72090);
            x = FixedMath.mulShifted(scale, 16, x);
            y = FixedMath.mulShifted(scale, 16, y);
            z = FixedMath.mulShifted(scale, 16, z);
            offsetX = FixedMath.mulShifted(scale, 16, offsetX);
            offsetY = FixedMath.mulShifted(scale, 16, offsetY);
            offsetZ = FixedMath.mulShifted(scale, 16, offsetZ);
        }
        Actor actor = this.host.stateView.getPiece(0);
        actor.setTargetPosition(x, y, z);
        actor.setOffset(offsetX, offsetY, offsetZ);
        // Marking piece 0 changed and active makes propagate and sweep pick it up on the next
        // pass.
        actor.changed = true;
        actor.active = true;
        this.busy = false;
    }

    /**
     * Compares the threshold, which the callers pass as horizon = step + offset, with the pair's
     * cached time. Row must be at least col, or the triangular row is too short and the access
     * throws ArrayIndexOutOfBoundsException.
     */
    private boolean matches(int col, int row, int threshold) {
        return FixedMath.isLess(threshold, this.matrix[row][col]);
    }

    /**
     * Writes a pair's next check time, with the same rule that row is at least col.
     */
    private void store(int col, int row, int value) {
        this.matrix[row][col] = value;
    }

    /**
     * Reports a resolved piece-on-piece contact to the host, along with a flag from comparing the
     * second piece's offsetY against toRaw(98304). Both pieces are then activated so that later
     * passes consider them again.
     */
    private void relaxPair(Actor first, Actor second, int time) {
        int cellY = second.offsetY;
        boolean high = FixedMath.isAtLeast(FixedMath.toRaw(98304), cellY);
        this.host.recordMove(first, second, high, time);
        first.activate();
        second.activate();
    }

    /**
     * Counterpart of relaxPair for contacts with a slot or segment: the host receives the piece's
     * depth and the same offsetY-based flag through setKey, and the piece is activated.
     */
    private void updateNode(Actor actor, int time) {
        int cellX = FixedMath.normalizeValue(actor.offsetX);
        int cellY = FixedMath.normalizeValue(actor.offsetY);
        boolean high = FixedMath.isAtLeast(FixedMath.toRaw(98304), cellY);
        FixedMath.isLess(FixedMath.toRaw(4337), cellY);
        FixedMath.isLess(FixedMath.toRaw(4337), cellX);
        int limit = FixedMath.toRaw(65536);
        FixedMath.isAtLeast(FixedMath.subtract(FixedMath.toRaw(4337), limit), cellX);
        this.host.setKey(actor.getDepth(), high);
        actor.activate();
    }

    /**
     * Chooses the restitution used by placeGroup: one value when the other side is a piece, and
     * otherwise a second value for a locked handler or a third for any other. isEmpty() marks the
     * other side as a piece, matching the casts to Actor in resolveGroup and placeGroup.
     */
    private static int pickCost(CellHasher edge, Actor actor) {
        return edge.isEmpty() ? FixedMath.toRaw(64225) : actor.isLocked() ? FixedMath.toRaw(55706) : FixedMath.toRaw(52429);
    }

    /**
     * Friction factor for placeGroup, chosen only by whether the other side is a piece.
     */
    private static int selectWeight(CellHasher edge) {
        return edge.isEmpty() ? FixedMath.toRaw(655) : FixedMath.toRaw(13107);
    }

    /**
     * placeGroup negates this value and uses it as the limit on the target bounce speed.
     */
    private static int defaultWeight() {
        return FixedMath.toRaw(1966);
    }

    /**
     * Returns the dot product of the normal with the difference of the two points, each term
     * multiplied with a 16-bit shift. Example: for a normal with only a z part the x and y terms
     * vanish, so the sign of the result is the sign of the z difference scaled by the normal's z.
     */
    private static int mixBits(int x1, int y1, int z1, int x2, int y2, int z2, int normalX, int normalY, int normalZ) {
        int dx = FixedMath.normalizeValue(FixedMath.subtract(x1, x2));
        int dy = FixedMath.normalizeValue(FixedMath.subtract(y1, y2));
        int dz = FixedMath.normalizeValue(FixedMath.subtract(z1, z2));
        int partX = FixedMath.mulShifted(normalX, 16, dx);
        int partXY = FixedMath.add(FixedMath.mulShifted(normalY, 16, dy), partX);
        return FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalZ, 16, dz), partXY));
    }

    // square root through the precomputed tables, exact above one
    private int fastSqrt(int value) {
        // Picks one of three sources by the value's size. The first is tableA, indexed by the
        // value scaled left 10 bits and right 16. The second is tableB, indexed the same way with
        // an 8-bit left scale. logApprox handles the rest. The branch tests must keep each index
        // below 256, or the table access throws.
        FixedMath.emptyValue();
        int result;
        if (FixedMath.isLess(FixedMath.quarter(16), value)) {
            int index = FixedMath.shiftRight(16, FixedMath.scaleLeft(10, value));
            result = this.tableA[index];
        } else if (FixedMath.isLess(FixedMath.powerOfTwo(16), value)) {
            int index = FixedMath.shiftRight(16, FixedMath.scaleLeft(8, value));
            result = this.tableB[index];
        } else {
            result = FixedMath.logApprox(16, value);
        }
        return result;
    }

    /**
     * Combines the per-axis speeds of both pieces into one estimate that predictContact divides by
     * the squared remaining gap. Absolute values are taken first, so direction is ignored and the
     * two speeds add even when the pieces move the same way.
     */
    private int closingSpeed(Actor first, Actor second) {
        int speedX = FixedMath.normalizeValue(FixedMath.absolute(first.stepA));
        int firstX = speedX;
        int speedY = FixedMath.normalizeValue(FixedMath.absolute(first.stepB));
        int speedZ = FixedMath.normalizeValue(FixedMath.absolute(first.stepC));
        int firstZ = speedZ;
        int otherX = FixedMath.normalizeValue(FixedMath.absolute(second.stepA));
        int otherY = FixedMath.normalizeValue(FixedMath.absolute(second.stepB));
        int otherZ = FixedMath.normalizeValue(FixedMath.absolute(second.stepC));
        // For a hidden first piece the x and z speeds can be replaced by speeds derived from its
        // spin, with stepD feeding z and stepF feeding x, each scaled by the flag-mask radius.
        if (first.isHidden()) {
            int radius = FixedMath.normalizeValue(Actor.getFlagMask());
            int spinX = FixedMath.normalizeValue(FixedMath.mulShifted(radius, 16, FixedMath.absolute(first.stepD)));
            if (FixedMath.isGreater(speedZ, spinX)) {
                firstZ = spinX;
            }
            int spinZ = FixedMath.normalizeValue(FixedMath.mulShifted(radius, 16, FixedMath.absolute(first.stepF)));
            if (FixedMath.isGreater(speedX, spinZ)) {
                firstX = spinZ;
            }
        }
        int sumX = FixedMath.normalizeValue(FixedMath.add(otherX, firstX));
        int sumY = FixedMath.normalizeValue(FixedMath.add(otherY, speedY));
        int sumZ = FixedMath.normalizeValue(FixedMath.add(otherZ, firstZ));
        int squareX = FixedMath.normalizeValue(FixedMath.square(16, sumX));
        FixedMath.normalizeValue(FixedMath.square(16, sumY));
        int squareSum = FixedMath.normalizeValue(FixedMath.add(FixedMath.normalizeValue(FixedMath.square(16, sumZ)), squareX));
        // One side of the toRaw(50) test returns the squared sum itself and the other returns the
        // length of (sumX, 0, sumZ); the y sum reaches neither result.
        if (FixedMath.isGreater(FixedMath.toRaw(50), squareSum)) {
            return squareSum;
        }
        return new Vec3(sumX, 0, sumZ).magnitudeFixed();
    }

    /**
     * Stops solving and clears the solver's state. Setting busy keeps canContinue false until
     * setEdge runs, the queue is emptied, every matrix cell gets the reset marker, and piece
     * indices 0 to 15 are zeroed whatever pieceCount is.
     */
    public final void reset() {
        this.busy = true;
        this.offset = FixedMath.zero();
        // Dropping count entries from the front empties the whole queue.
        this.tracker.dropFirst(this.tracker.count);
        initTable();
        for (int i = 0; i < 16; i++) {
            Actor actor = this.host.stateView.getPiece(i);
            actor.setTargetPosition(FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
            actor.setOffset(FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
            actor.changed = false;
            actor.active = false;
        }
        this.scheduler.reset();
    }

    /**
     * Runs solver passes until canContinue or withinBudget says stop. The budget only sets how
     * many new scheduler slots one call may add: limit = budget / 32 + 1, so solve(100) gives 100
     * / 32 = 3 by integer division, plus 1, for a limit of 4.
     */
    public final void solve(int budget) {
        int currentTimeMs = GameEngine.currentTimeMs();
        int available = this.scheduler.available();
        int limit = (budget / 32) + 1;
        while (canContinue() && withinBudget(currentTimeMs, available, limit)) {
            // Set before each pass. propagate clears it only if it processed a changed, active
            // piece, so a pass that moves nothing ends the loop.
            this.busy = true;
            int current = this.step;
            // When step meets the toRaw(66) test a fresh slice of toRaw(2097) begins; otherwise
            // the pass continues the remainder of the earlier slice.
            if (FixedMath.isAtMost(FixedMath.toRaw(66), current)) {
                this.step = FixedMath.toRaw(2097);
            }
            // The order matters: pieces move first, sweep then queues contacts against those new
            // positions, and only after that are the queued contacts resolved.
            propagate();
            sweep();
            if (!this.tracker.isEmpty()) {
                resolveGroup();
            } else {
                this.offset = FixedMath.add(this.step, this.offset);
                this.step = FixedMath.zero();
            }
            int remaining = this.step;
            // Once step meets the toRaw(66) test again the slice is finished, so every piece that
            // is not moving is re-armed and a frame is written to the scheduler.
            if (FixedMath.isAtMost(FixedMath.toRaw(66), remaining)) {
                activateAll();
                this.scheduler.fillBuffer();
            }
        }
    }

    /**
     * Calls solve(100) repeatedly until the solver stops or ms milliseconds of wall time have
     * passed. The do-while makes at least one call even for an ms of zero or less, and because
     * elapsed time is checked only between calls, the total can exceed ms by one call.
     */
    public final void solveTimed(int ms) {
        int currentTimeMs = GameEngine.currentTimeMs();
        do {
            solve(100);
            if (!canContinue()) {
                return;
            }
        } while (GameEngine.currentTimeMs() - currentTimeMs < ms);
    }

    /**
     * Tries to move every piece whose isDone holds, walking from pieceCount - 1 down to 1, so
     * piece 0 is never visited. Each such piece sets host.transitionPending, and the result is
     * true when at least one tryMove returned false. The time is seconds * 1000 in plain int
     * arithmetic before toRaw, so seconds above 2147483 overflow.
     */
    public final boolean updateAll(int seconds) {
        boolean actorUpdated = false;
        PuzzleBoard pieceCollection = this.host.stateView;
        for (int count = pieceCollection.pieceCount - 1; count > 0; count--) {
            Actor piece = pieceCollection.getPiece(count);
            if (piece.isDone()) {
                if (!piece.tryMove(FixedMath.toRaw(seconds * 1000))) 
                {
                    actorUpdated = true;
                }
                this.host.transitionPending = true;
            }
        }
        return actorUpdated;
    }

    /**
     * True when any piece other than index 0 reports isDone; like updateAll, the walk stops before
     * index 0.
     */
    public final boolean hasActive() {
        PuzzleBoard collection = this.host.stateView;
        for (int pieceCount = collection.pieceCount - 1; pieceCount > 0; pieceCount--) {
            if (collection.getPiece(pieceCount).isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when busy is clear and the scheduler is not full.
     */
    private boolean canContinue() {
        return (this.busy || this.scheduler.isFull()) ? false : true;
    }

    /**
     * Ends a solve call only once the scheduler reports at least 10 available and, in addition, 25
     * ms have passed or the available count has grown by limit. Example: starting at 12 with limit
     * 4, reaching 16 ends the loop. While fewer than 10 are available the loop continues whatever
     * the elapsed time.
     */
    private boolean withinBudget(int startTime, int startAvailable, int limit) {
        int available = this.scheduler.available();
        return (available >= 10 && (GameEngine.currentTimeMs() - startTime >= 25 || available - startAvailable >= limit)) ? false : true;
    }

    /**
     * Moves each changed, active piece by its own rule, walking from the last index down to 0.
     * Held pieces get update, and locked pieces advance and are reported to the host. Ready pieces
     * get applyForce, and when they no longer match their target window they are either
     * repositioned or returned to idle.
     */
    private void propagate() {
        PuzzleBoard room = this.host.stateView;
        for (int count = room.pieceCount - 1; count >= 0; count--) {
            Actor actor = room.getPiece(count);
            if (actor.changed && actor.isActive()) {
                if (actor.isHeld()) {
                    actor.update(this.step);
                } else if (actor.isLocked()) {
                    // recordEvent runs before advance, and recordAction runs only once the piece
                    // is no longer locked, stamped with the current offset.
                    this.host.recordEvent(actor);
                    actor.advance(this.step);
                    if (!actor.isLocked()) {
                        this.host.recordAction(actor, this.offset);
                    }
                } else if (actor.isReady()) {
                    actor.applyForce(this.step);
                    if (!actor.targetWin.matchesAt(actor.offsetX, actor.offsetY, FixedMath.toRaw(7657))) {
                        // Repositioning requires both isAllowed and isBlocked; any other outcome
                        // sends the piece to idle.
                        if (isAllowed(actor) && isBlocked(actor)) {
                            int spread = FixedMath.normalizeValue(FixedMath.toRaw(63368));
                            int moveCount = room.moveCount;
                            int activeCount = room.countActive();
                            // Each repositioned piece gets a different z because moveCount is read
                            // before incrementMoves. Its x combines a random part with (2 *
                            // activeCount + 1) multiples of Actor.getSlotMask(), which is 7
                            // multiples when 3 pieces are active.
                            int shiftZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.multiply(moveCount, Actor.getSlotMask()), spread));
                            int shiftX = FixedMath.normalizeValue(FixedMath.negate(FixedMath.add(FixedMath.normalizeValue(FixedMath.toRaw(MathUtil.randomShort((short) 0, (short) 4337))), FixedMath.multiply((activeCount * 2) + 1, Actor.getSlotMask()))));
                            room.incrementMoves();
                            actor.initialize(shiftX, shiftZ);
                        } else {
                            actor.resetToIdle();
                        }
                    }
                }
                // Clearing busy for each processed piece is what lets solve run another pass.
                this.busy = false;
            }
        }
    }

    /**
     * Refreshes contact predictions for each piece and pair whose cached check time is due at
     * horizon = step + offset. Active, enabled pieces are tested against their target window
     * through resolveBlock, or else against the four slots unless Actor.isDisabled() holds. Pairs
     * of non-collided pieces with at least one of them active are then tested through
     * predictContact.
     */
    private void sweep() {
        int horizon = FixedMath.normalizeValue(FixedMath.add(this.step, this.offset));
        PuzzleBoard room = this.host.stateView;
        for (int i = 0; i < room.pieceCount; i++) {
            Actor actor = room.getPiece(i);
            int id = actor.kind;
            boolean active = actor.active;
            if (active && actor.isEnabled()) {
                if (actor.targetWin != null) {
                    resolveBlock(actor);
                } else if (!Actor.isDisabled()) {
                    // Sides run from 3 down to 0, so slot 3 is tested first.
                    for (int side = 3; side >= 0; side--) {
                        RandomWalker wall = room.getSlot(side);
                        if (matches(id, wall.kind, horizon)) {
                            applyLink(wall, actor);
                        }
                    }
                }
            }
            if (!actor.isCollided()) {
                // Only pieces with a higher index are paired, so each unordered pair is tested
                // once: 16 pieces give 16 * 15 / 2 = 120 pairs. The later piece's kind serves as
                // the row index, and the triangular matrix needs it to be at least the earlier
                // kind.
                for (int pieceCount = room.pieceCount - 1; pieceCount > i; pieceCount--) {
                    Actor other = room.getPiece(pieceCount);
                    if (!other.isCollided() && (active || other.active) && matches(id, other.kind, horizon)) {
                        predictContact(actor, other);
                    }
                }
                // The active flag is cleared only for non-collided pieces, and only after the pair
                // tests have used it, so a collided piece stays active.
                actor.active = false;
            }
        }
    }

    /**
     * Applies the earliest batch of queued contacts. The first entry's seed is the delay until
     * that batch; when the zero test on it passes, every active piece accumulates the delay before
     * impulses are computed. The collected contacts are then resolved, the batch is dropped, time
     * moves forward by the delay, and each involved piece has its matrix entries reset.
     */
    private void resolveGroup() {
        int delay = FixedMath.normalizeValue(this.tracker.first().seed);
        if (FixedMath.isGreater(FixedMath.zero(), delay)) {
            for (int i = 0; i < this.host.stateView.pieceCount; i++) {
                Actor piece = this.host.stateView.getPiece(i);
                if (piece.isActive()) {
                    piece.accumulate(delay);
                }
            }
        }
        int count = this.tracker.collect(this.pairs);
        boolean changed = true;
        // Resolving one contact changes velocities that other contacts in the batch may share, so
        // after each placeGroup the scan restarts from the first contact. The loop ends only when
        // isRedundant is false for every contact in the batch.
        while (changed) {
            changed = false;
            for (int i2 = 0; i2 < count; i2++) {
                if (isRedundant(this.pairs[i2])) {
                    placeGroup(this.pairs[i2]);
                    changed = true;
                    break;
                }
            }
        }
        // The batch is dropped before time moves, so offsetAll touches only the contacts that were
        // not in this batch.
        this.tracker.dropFirst(count);
        if (FixedMath.isGreater(FixedMath.zero(), delay)) {
            this.offset = FixedMath.add(delay, this.offset);
            // offset gains the delay and step becomes the difference between itself and the delay;
            // the remaining queue entries receive the same delay so they stay consistent with the
            // new step.
            this.step = FixedMath.subtract(delay, this.step);
            this.tracker.offsetAll(delay);
        }
        for (int i3 = 0; i3 < count; i3++) {
            Session session = this.pairs[i3];
            CellHasher edge = session.state;
            Actor handler = session.handler;
            handler.applyPending();
            // When the other side is a piece, it is settled, reported through relaxPair and has
            // its own matrix entries reset. A slot or segment only triggers updateNode for the
            // handler.
            if (edge.isEmpty()) {
                Actor other = (Actor) edge;
                other.applyPending();
                relaxPair(other, handler, this.offset);
                setRowEdge(edge.kind);
            } else {
                updateNode(handler, this.offset);
            }
            setRowEdge(handler.kind);
        }
    }

    /**
     * Resets every cached check time involving one kind to the negated powerOfTwo(16) marker: the
     * row's cells left of the diagonal and the same column in each later row. Example: with size 5
     * and row 2 it writes matrix[2][0], matrix[2][1], matrix[3][2] and matrix[4][2], leaving
     * matrix[2][2] as it was.
     */
    private void setRowEdge(int row) {
        for (int col = 0; col < row; col++) {
            this.matrix[row][col] = FixedMath.negate(FixedMath.powerOfTwo(16));
        }
        for (int other = row + 1; other < this.size; other++) {
            this.matrix[other][row] = FixedMath.negate(FixedMath.powerOfTwo(16));
        }
    }

    /**
     * Refills every cell of the triangle with the same negated powerOfTwo(16) marker the
     * constructor writes, so every pair is again due for a check.
     */
    private void initTable() {
        for (int i = 0; i < this.size; i++) {
            for (int i2 = 0; i2 < i + 1; i2++) {
                if (i <= 0 && i2 != 0) {
                    this.matrix[i][i2] = FixedMath.maxValue();
                } else {
                    this.matrix[i][i2] = FixedMath.negate(FixedMath.powerOfTwo(16));
                }
            }
        }
    }

    /**
     * Predicts when a piece reaches a slot, then either queues the contact or caches the next
     * check time. The mode picks the axis and side: modes 0 and 1 use x and modes 2 and 3 use z.
     * Modes 0 and 2 measure from the flag mask minus the position, and modes 1 and 3 from the flag
     * mask plus the position. The gap to wall.value is divided by the velocity on that axis, and a
     * velocity failing the sign test leaves time at maxValue.
     */
    private void applyLink(RandomWalker wall, Actor actor) {
        int time = FixedMath.normalizeValue(FixedMath.maxValue());
        int posX = FixedMath.normalizeValue(actor.hashA);
        int posZ = FixedMath.normalizeValue(actor.hashC);
        int velX = FixedMath.normalizeValue(actor.stepA);
        int velZ = FixedMath.normalizeValue(actor.stepC);
        int normalX = FixedMath.normalizeValue(wall.nextX());
        int normalZ = FixedMath.normalizeValue(wall.nextY());
        int side = wall.mode;
        if (side == 2 && FixedMath.isNegative(velZ)) {
            time = FixedMath.divideShifted(velZ, 16, FixedMath.subtract(FixedMath.normalizeValue(FixedMath.subtract(Actor.getFlagMask(), posZ)), FixedMath.normalizeValue(wall.value)));
        } else if (side == 3 && FixedMath.isGreater(FixedMath.zero(), velZ)) {
            time = FixedMath.divideShifted(velZ, 16, FixedMath.subtract(FixedMath.normalizeValue(FixedMath.add(Actor.getFlagMask(), posZ)), FixedMath.normalizeValue(wall.value)));
        } else if (side == 0 && FixedMath.isNegative(velX)) {
            time = FixedMath.divideShifted(velX, 16, FixedMath.subtract(FixedMath.normalizeValue(FixedMath.subtract(Actor.getFlagMask(), posX)), FixedMath.normalizeValue(wall.value)));
        } else if (side == 1 && FixedMath.isGreater(FixedMath.zero(), velX)) {
            time = FixedMath.divideShifted(velX, 16, FixedMath.subtract(FixedMath.normalizeValue(FixedMath.add(Actor.getFlagMask(), posX)), FixedMath.normalizeValue(wall.value)));
        }
        // A hit within the current step either hands the piece to its window through resolveBlock,
        // when tryAttach succeeds, or queues the contact with normal (nextX, 0, nextY) and stores
        // zero for the pair.
        if (FixedMath.isLess(this.step, time)) {
            if (this.host.stateView.tryAttach(actor, wall)) {
                resolveBlock(actor);
                return;
            }
            this.tracker.add(time, wall, actor, normalX, FixedMath.zero(), normalZ);
            store(actor.kind, wall.kind, FixedMath.zero());
            return;
        }
        FixedMath.emptyValue();
        int until;
        // Otherwise the next check time is chosen. A hidden piece is rechecked at the next
        // horizon. A finite time is cached as time + offset, unless the piece is attached and
        // isLess(time, actor.timer) holds. All remaining cases store maxValue.
        if (actor.isHidden()) {
            until = FixedMath.add(this.step, this.offset);
        } else if (!FixedMath.isEqual(FixedMath.maxValue(), time) && (!actor.isAttached() || !FixedMath.isLess(time, actor.timer))) {
            until = FixedMath.add(time, this.offset);
        } else {
            until = FixedMath.maxValue();
        }
        store(actor.kind, wall.kind, until);
    }

    /**
     * Handles a piece inside its target window: it may be reset or nudged by the hole, and then
     * its motion is tested against the window's segments. extraBlock is always tested, and
     * trailerBlock only when the flag mask minus hashB is negative. In the other case footerBlock
     * decides whether the piece leaves the window, and headerBlock and bodyBlock are tested last.
     */
    private void resolveBlock(Actor actor) {
        Window hole = actor.targetWin;
        int horizon = FixedMath.normalizeValue(FixedMath.add(this.step, this.offset));
        if (!actor.isLocked()) {
            int centerX = FixedMath.normalizeValue(hole.offsetX);
            int centerZ = FixedMath.normalizeValue(hole.offsetY);
            // Within the outer radius test, a piece that also lies within the smaller radius of
            // the flag mask minus the hole's flags code is reset. A held piece outside that
            // smaller radius is moved along the normalised line between its offset and the hole's
            // width and height.
            if (actor.matchesAt(centerX, centerZ, FixedMath.square(16, Window.getFlagsCode()))) {
                int holeRadius = Window.getFlagsCode();
                if (actor.matchesAt(centerX, centerZ, FixedMath.square(16, FixedMath.subtract(Actor.getFlagMask(), holeRadius)))) {
                    actor.reset();
                } else if (actor.isHeld()) {
                    // pull the piece toward the hole
                    int pull = FixedMath.toRaw(4500);
                    int holeX = hole.width;
                    int dx = FixedMath.normalizeValue(FixedMath.subtract(actor.offsetX, holeX));
                    int holeY = hole.height;
                    int dy = FixedMath.normalizeValue(FixedMath.subtract(actor.offsetY, holeY));
                    int squareX = FixedMath.square(16, dx);
                    // The difference is multiplied by the reciprocal of its length, so the push
                    // has length toRaw(4500) whatever the distance.
                    int inverse = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, dy), squareX))));
                    int dirX = FixedMath.mulShifted(inverse, 16, dx);
                    int dirY = FixedMath.mulShifted(inverse, 16, dy);
                    int pushX = FixedMath.mulShifted(pull, 16, dirX);
                    int pushY = FixedMath.mulShifted(pull, 16, dirY);
                    actor.addPosition(pushX, FixedMath.zero(), pushY);
                }
            }
        }
        Segment entry = hole.extraBlock;
        if (matches(actor.kind, entry.kind, horizon)) {
            applyEdge(entry, actor);
        }
        int posY = actor.hashB;
        if (FixedMath.isNegative(FixedMath.subtract(Actor.getFlagMask(), posY))) {
            Segment floor = hole.trailerBlock;
            if (matches(actor.kind, floor.kind, horizon)) {
                applyEdge(floor, actor);
            }
        } else {
            Segment lip = hole.footerBlock;
            PuzzleBoard board = this.host.stateView;
            // The piece leaves the window only when several tests all pass: the lip's rotate
            // result is positive, hashA and hashC pass all four board bound tests, and its
            // velocity dotted with the lip's rotations is negative. Clearing targetWin sends it
            // back to slot tests in the next sweep and skips the header and body segments.
            if (FixedMath.isPositive(FixedMath.normalizeValue(lip.rotate(actor.hashA, actor.hashC, false)))) {
                if (FixedMath.isGreater(board.leftBound, actor.hashA)) {
                    if (FixedMath.isLess(board.topBound, actor.hashA)) {
                        if (FixedMath.isGreater(board.bottomBound, actor.hashC)) {
                            if (FixedMath.isLess(board.rightBound, actor.hashC)) {
                                int velX = FixedMath.normalizeValue(actor.stepA);
                                int velZ = FixedMath.normalizeValue(actor.stepC);
                                int normalX = FixedMath.normalizeValue(lip.leftRotation);
                                int normalZ = FixedMath.normalizeValue(lip.rightRotation);
                                int partX = FixedMath.mulShifted(normalX, 16, velX);
                                if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalZ, 16, velZ), partX)))) {
                                    actor.targetWin = null;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        Segment left = hole.headerBlock;
        if (matches(actor.kind, left.kind, horizon)) {
            applyEdge(left, actor);
        }
        Segment right = hole.bodyBlock;
        if (matches(actor.kind, right.kind, horizon)) {
            applyEdge(right, actor);
        }
    }

    /**
     * Predicts when a piece hits one window segment, using the segment's leftRotation and
     * rightRotation as its normal, and then queues the contact or caches a check time as applyLink
     * does. Only a velocity whose dot product with that normal is negative produces a finite time;
     * every other velocity keeps maxValue.
     */
    private void applyEdge(Segment edge, Actor actor) {
        int time = FixedMath.normalizeValue(FixedMath.maxValue());
        int velX = FixedMath.normalizeValue(actor.stepA);
        int velZ = FixedMath.normalizeValue(actor.stepC);
        int normalX = FixedMath.normalizeValue(edge.leftRotation);
        int normalZ = FixedMath.normalizeValue(edge.rightRotation);
        int partX = FixedMath.mulShifted(normalX, 16, velX);
        if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalZ, 16, velZ), partX)))) {
            int posX = FixedMath.normalizeValue(actor.hashA);
            int posZ = FixedMath.normalizeValue(actor.hashC);
            int backX = FixedMath.normalizeValue(FixedMath.negate(normalX));
            int backZ = FixedMath.normalizeValue(FixedMath.negate(normalZ));
            // The point tested is the piece's position moved by the flag mask along the reversed
            // normal, and rotate(..., true) gives that point's distance to the segment.
            int reachX = FixedMath.normalizeValue(FixedMath.mulShifted(Actor.getFlagMask(), 16, backX));
            int reachZ = FixedMath.normalizeValue(FixedMath.mulShifted(Actor.getFlagMask(), 16, backZ));
            int distance = FixedMath.normalizeValue(edge.rotate(FixedMath.normalizeValue(FixedMath.add(reachX, posX)), FixedMath.normalizeValue(FixedMath.add(reachZ, posZ)), true));
            FixedMath.emptyValue();
            int squareX = FixedMath.square(16, velX);
            int speed = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, velZ), squareX)));
            int travel;
            // The distance along the normal is turned into a distance along the path. The unit
            // velocity dotted with the reversed normal goes through finalizeValue, halved(16) is
            // subtracted from the result, and the distance is divided by sinApprox of that factor.
            // A zero factor or a zero speed keeps the plain distance.
            if (!FixedMath.isEqual(FixedMath.zero(), speed)) {
                int dirX = FixedMath.normalizeValue(FixedMath.divideShifted(speed, 16, velX));
                int dirZ = FixedMath.normalizeValue(FixedMath.divideShifted(speed, 16, velZ));
                int alongX = FixedMath.mulShifted(dirX, 16, backX);
                int factor = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.normalizeValue(SlotUtil.finalizeValue(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(dirZ, 16, backZ), alongX)))), FixedMath.halved(16)));
                if (FixedMath.isEqual(FixedMath.zero(), factor)) {
                    travel = distance;
                } else {
                    travel = FixedMath.divideShifted(FixedMath.normalizeValue(FixedMath.sinApprox(16, factor)), 16, distance);
                }
            } else {
                travel = distance;
            }
            // A negative travel makes the contact due at once with time zero; otherwise time is
            // travel divided by speed.
            if (FixedMath.isNegative(travel)) {
                time = FixedMath.zero();
            } else {
                int squareX2 = FixedMath.square(16, velX);
                int speed2 = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, velZ), squareX2)));
                if (!FixedMath.isEqual(FixedMath.zero(), speed2)) {
                    time = FixedMath.divideShifted(speed2, 16, travel);
                }
            }
        }
        FixedMath.emptyValue();
        int until;
        // Unlike applyLink, a hit within the step is queued directly without tryAttach, and the
        // pair's stored time is zero.
        if (FixedMath.isLess(this.step, time)) {
            this.tracker.add(time, edge, actor, normalX, FixedMath.zero(), normalZ);
            until = FixedMath.zero();
        } else if (actor.isHidden()) {
            until = FixedMath.add(this.step, this.offset);
        } else if (!FixedMath.isEqual(FixedMath.maxValue(), time) && (!actor.isAttached() || !FixedMath.isLess(time, actor.timer))) {
            until = FixedMath.add(time, this.offset);
        } else {
            until = FixedMath.maxValue();
        }
        store(actor.kind, edge.kind, until);
    }

    // estimates when two pieces touch, stepping forward or back until the gap crosses the threshold
    private void predictContact(Actor first, Actor second) {
        // Nothing is stored for a pair of moving pieces, so their cell keeps its previous value.
        if (first.isMoving() && second.isMoving()) {
            return;
        }
        int posX = FixedMath.normalizeValue(first.hashA);
        int posZ = FixedMath.normalizeValue(first.hashC);
        int otherX = FixedMath.normalizeValue(second.hashA);
        int otherZ = FixedMath.normalizeValue(second.hashC);
        int gapX;
        if (FixedMath.isGreater(posX, otherX)) {
            gapX = FixedMath.subtract(posX, otherX);
        } else {
            gapX = FixedMath.subtract(otherX, posX);
        }
        int distX = FixedMath.normalizeValue(gapX);
        int gapZ;
        if (FixedMath.isGreater(posZ, otherZ)) {
            gapZ = FixedMath.subtract(posZ, otherZ);
        } else {
            gapZ = FixedMath.subtract(otherZ, posZ);
        }
        int distZ = FixedMath.normalizeValue(gapZ);
        // distX and distZ are the per-axis gaps, each subtracted in the order that isGreater
        // picks, and distanceSq is the sum of their squares; reach is the distance the later tests
        // measure the remaining gap against.
        int squareX = FixedMath.square(16, distX);
        int distanceSq = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, distZ), squareX));
        FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
        int reach = FixedMath.toRaw(4337);
        // Close range: closingSpeed divided by the square of the gap left before reach gives a
        // ratio. One side of the powerOfTwo(16) test defers the pair to offset plus
        // powerOfTwo(16). Otherwise fastSqrt of the ratio becomes a delay, which is cached when it
        // passes the test against step; if it fails, the later tests still run.
        if (FixedMath.isGreater(FixedMath.toRaw(646), distanceSq)) {
            int ratio = FixedMath.normalizeValue(FixedMath.divideShifted(FixedMath.normalizeValue(closingSpeed(first, second)), 16, FixedMath.normalizeValue(FixedMath.square(16, FixedMath.subtract(reach, new Vec3(distX, 0, distZ).magnitudeFixed())))));
            if (FixedMath.isAtLeast(FixedMath.powerOfTwo(16), ratio)) {
                int firstId = first.kind;
                int secondId = second.kind;
                int currentOffset = this.offset;
                store(firstId, secondId, FixedMath.add(FixedMath.powerOfTwo(16), currentOffset));
                return;
            }
            int delay = fastSqrt(ratio);
            if (FixedMath.isGreater(this.step, delay)) {
                store(first.kind, second.kind, FixedMath.add(delay, this.offset));
                return;
            }
        }
        int velX = FixedMath.normalizeValue(first.stepA);
        int velZ = FixedMath.normalizeValue(first.stepC);
        int otherVelX = FixedMath.normalizeValue(second.stepA);
        int otherVelZ = FixedMath.normalizeValue(second.stepC);
        // closeX and closeZ are the relative velocities oriented by which piece lies further along
        // each axis, so their signs show whether the pair closes or opens on that axis.
        int relX;
        if (FixedMath.isGreater(posX, otherX)) {
            relX = FixedMath.subtract(velX, otherVelX);
        } else {
            relX = FixedMath.subtract(otherVelX, velX);
        }
        int closeX = FixedMath.normalizeValue(relX);
        int relZ;
        if (FixedMath.isGreater(posZ, otherZ)) {
            relZ = FixedMath.subtract(velZ, otherVelZ);
        } else {
            relZ = FixedMath.subtract(otherVelZ, velZ);
        }
        int closeZ = FixedMath.normalizeValue(relZ);
        // In these sign-and-distance patterns no contact is predicted. A pair where an attached
        // piece meets another attached or moving piece is cached as maxValue, and any other pair
        // is rechecked at the next horizon.
        if (FixedMath.isPositive(closeX) && FixedMath.isPositive(closeZ) || FixedMath.isPositive(closeX) && FixedMath.isNegative(closeZ) && FixedMath.isGreater(reach, distX) || FixedMath.isPositive(closeZ) && FixedMath.isNegative(closeX) && FixedMath.isGreater(reach, distZ)) {
            if (first.isAttached() && (second.isAttached() || second.isMoving()) || second.isAttached() && first.isMoving()) {
                store(first.kind, second.kind, FixedMath.maxValue());
                return;
            }
            store(first.kind, second.kind, FixedMath.add(this.step, this.offset));
            return;
        }
        // Overlap case, when distanceSq passes the toRaw(296) test: a push direction is built from
        // the gaps, with its x or z sign flipped when the other piece lies further along that
        // axis. A contact is queued with time zero when the push dotted with the relative velocity
        // is negative; otherwise the pair waits for the next horizon.
        if (FixedMath.isLess(FixedMath.toRaw(296), distanceSq)) {
            int scale = FixedMath.toRaw(990322);
            int pushX = FixedMath.mulShifted(scale, 16, distX);
            int pushZ = FixedMath.mulShifted(scale, 16, distZ);
            int dotX = FixedMath.mulShifted(pushX, 16, closeX);
            if (FixedMath.isNegative(FixedMath.add(FixedMath.mulShifted(pushZ, 16, closeZ), dotX))) {
                if (FixedMath.isGreater(otherX, posX)) {
                    pushX = FixedMath.mulShifted(scale, 16, FixedMath.subtract(posX, otherX));
                }
                if (FixedMath.isGreater(otherZ, posZ)) {
                    pushZ = FixedMath.mulShifted(scale, 16, FixedMath.subtract(posZ, otherZ));
                }
                this.tracker.add(FixedMath.zero(), first, second, pushX, FixedMath.zero(), pushZ);
                return;
            }
            store(first.kind, second.kind, FixedMath.add(this.step, this.offset));
            return;
        }
        // Remaining case: an estimated time to contact from the per-axis gaps, followed by a
        // stepped search in which minStep is the stride, maxTime is the current step and threshold
        // is the squared gap that counts as touching.
        int minStep = FixedMath.toRaw(66);
        int maxTime = FixedMath.normalizeValue(this.step);
        int threshold = FixedMath.toRaw(286);
        int time;
        // When the pair closes on only one axis, that axis's gap over its speed is used; otherwise
        // the smaller of the two axis estimates is used.
        if (FixedMath.isNegative(closeX) && FixedMath.isPositive(closeZ)) {
            int gap = FixedMath.subtract(reach, distX);
            time = FixedMath.divideShifted(FixedMath.negate(closeX), 16, gap);
        } else if (FixedMath.isNegative(closeZ) && FixedMath.isPositive(closeX)) {
            int gap = FixedMath.subtract(reach, distZ);
            time = FixedMath.divideShifted(FixedMath.negate(closeZ), 16, gap);
        } else {
            int gapA = FixedMath.subtract(reach, distX);
            int timeX = FixedMath.normalizeValue(FixedMath.divideShifted(FixedMath.negate(closeX), 16, gapA));
            int gapB = FixedMath.subtract(reach, distZ);
            time = MathUtil.minOf(timeX, FixedMath.normalizeValue(FixedMath.divideShifted(FixedMath.negate(closeZ), 16, gapB)));
        }
        // An estimate that also passes the test against maxTime plus two strides is cached at
        // maxTime + offset, while a nearer one makes the search start at maxTime. An estimate
        // failing the minStep test is replaced by minStep.
        if (FixedMath.isGreater(maxTime, time)) {
            if (FixedMath.isGreater(FixedMath.add(FixedMath.add(minStep, minStep), maxTime), time)) {
                store(first.kind, second.kind, FixedMath.add(maxTime, this.offset));
                return;
            }
            time = maxTime;
        }
        if (FixedMath.isLess(minStep, time)) {
            time = minStep;
        }
        int lastX = FixedMath.normalizeValue(posX);
        int lastZ = FixedMath.normalizeValue(posZ);
        int lastOtherX = FixedMath.normalizeValue(otherX);
        int lastOtherZ = FixedMath.normalizeValue(otherZ);
        FixedMath.normalizeValue(distanceSq);
        int direction = 0;
        // Both pieces are extrapolated linearly to time and the squared gap is compared with
        // threshold. The first probe picks a direction: a gap exactly on threshold queues at once,
        // and otherwise the walk goes backward or forward by minStep. A forward walk that crosses
        // reports the previous time and positions, kept in lastX to lastOtherZ, and one reaching
        // maxTime without crossing caches the next horizon. A backward walk reports the first time
        // that crosses back or reaches zero.
        while (true) {
            int nextX = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(time, 16, velX), posX));
            int nextZ = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(time, 16, velZ), posZ));
            int nextOtherX = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(time, 16, otherVelX), otherX));
            int nextOtherZ = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(time, 16, otherVelZ), otherZ));
            int squareDx = FixedMath.square(16, FixedMath.subtract(nextX, nextOtherX));
            int gapSq = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, FixedMath.subtract(nextZ, nextOtherZ)), squareDx));
            if (direction == 0) {
                if (FixedMath.isLess(threshold, gapSq)) {
                    direction = -1;
                    time = FixedMath.subtract(minStep, time);
                    if (FixedMath.isNegative(time)) {
                        time = FixedMath.zero();
                    }
                } else {
                    if (!FixedMath.isGreater(threshold, gapSq)) {
                        int dx = FixedMath.subtract(nextX, nextOtherX);
                        int dz = FixedMath.subtract(nextZ, nextOtherZ);
                        int squareX2 = FixedMath.square(16, dx);
                        // The contact normal is the horizontal gap multiplied by the reciprocal of
                        // its fastSqrt length.
                        int inverse = FixedMath.normalizeValue(FixedMath.reciprocalOf(16, fastSqrt(FixedMath.add(FixedMath.square(16, dz), squareX2))));
                        this.tracker.add(time, first, second, FixedMath.mulShifted(inverse, 16, dx), FixedMath.zero(), FixedMath.mulShifted(inverse, 16, dz));
                        return;
                    }
                    direction = 1;
                    time = FixedMath.add(minStep, time);
                    if (FixedMath.isGreater(maxTime, time)) {
                        time = maxTime;
                    }
                }
            } else if (direction == 1) {
                if (FixedMath.isAtMost(threshold, gapSq)) {
                    int dx = FixedMath.subtract(lastX, lastOtherX);
                    int dz = FixedMath.subtract(lastZ, lastOtherZ);
                    int squareX2 = FixedMath.square(16, dx);
                    int inverse = FixedMath.normalizeValue(FixedMath.reciprocalOf(16, fastSqrt(FixedMath.add(FixedMath.square(16, dz), squareX2))));
                    // Example: the probe at t sends the walk forward to t + minStep and then t + 2
                    // * minStep; crossing there queues the contact at t + minStep, with the normal
                    // taken from the positions computed at that time.
                    this.tracker.add(FixedMath.subtract(minStep, time), first, second, FixedMath.mulShifted(inverse, 16, dx), FixedMath.zero(), FixedMath.mulShifted(inverse, 16, dz));
                    return;
                }
                if (!FixedMath.isLess(maxTime, time)) {
                    store(first.kind, second.kind, FixedMath.add(this.step, this.offset));
                    return;
                }
                time = FixedMath.add(minStep, time);
                if (FixedMath.isGreater(maxTime, time)) {
                    time = maxTime;
                }
            } else {
                // Time zero also ends the backward walk, because the clamp below keeps time from
                // dropping under zero, so the walk cannot run forever.
                if (FixedMath.isAtLeast(threshold, gapSq) || FixedMath.isEqual(FixedMath.zero(), time)) {
                    int dx = FixedMath.subtract(nextX, nextOtherX);
                    int dz = FixedMath.subtract(nextZ, nextOtherZ);
                    int squareX2 = FixedMath.square(16, dx);
                    int inverse = FixedMath.normalizeValue(FixedMath.reciprocalOf(16, fastSqrt(FixedMath.add(FixedMath.square(16, dz), squareX2))));
                    this.tracker.add(time, first, second, FixedMath.mulShifted(inverse, 16, dx), FixedMath.zero(), FixedMath.mulShifted(inverse, 16, dz));
                    return;
                }
                time = FixedMath.subtract(minStep, time);
                if (FixedMath.isNegative(time)) {
                    time = FixedMath.zero();
                }
            }
            lastX = nextX;
            lastZ = nextZ;
            lastOtherX = nextOtherX;
            lastOtherZ = nextOtherZ;
        }
    }

    // resolves one contact: builds a contact basis, computes normal and friction impulses and applies them
    private void placeGroup(Session session) {
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        // The queued normal becomes the z row of the contact basis. The state side is a movable
        // piece only when isEmpty() holds; otherwise body stays null and receives no impulse.
        int normalX = session.buffer.x;
        int normalY = session.buffer.y;
        int normalZ = session.buffer.z;
        CellHasher state = session.state;
        Actor actor;
        if (state.isEmpty()) {
            actor = (Actor) state;
        } else {
            actor = null;
        }
        Actor body = actor;
        Actor handler = session.handler;
        this.work.readFrom(16);
        int statePosX = FixedMath.normalizeValue(state.hashA);
        int statePosY = FixedMath.normalizeValue(state.hashB);
        int statePosZ = FixedMath.normalizeValue(state.hashC);
        int handlerPosX = FixedMath.normalizeValue(handler.hashA);
        int handlerPosY = FixedMath.normalizeValue(handler.hashB);
        int handlerPosZ = FixedMath.normalizeValue(handler.hashC);
        int reachX = FixedMath.normalizeValue(FixedMath.mulShifted(Actor.getFlagMask(), 16, normalX));
        int reachY = FixedMath.normalizeValue(FixedMath.mulShifted(Actor.getFlagMask(), 16, normalY));
        int reachZ = FixedMath.normalizeValue(FixedMath.mulShifted(Actor.getFlagMask(), 16, normalZ));
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        int contactX;
        int contactY;
        int contactZ;
        // For a piece pair the contact point is the state piece's position moved by the flag mask
        // along the normal; against a slot or segment it comes from the handler's position and the
        // same reach.
        if (actor != null) {
            contactX = FixedMath.add(reachX, statePosX);
            contactY = FixedMath.add(reachY, statePosY);
            contactZ = FixedMath.add(reachZ, statePosZ);
        } else {
            contactX = FixedMath.subtract(reachX, handlerPosX);
            contactY = FixedMath.subtract(reachY, handlerPosY);
            contactZ = FixedMath.subtract(reachZ, handlerPosZ);
        }
        // Arms run between each body's position and the contact point, and they are later moved
        // into the contact frame.
        int armAX = FixedMath.normalizeValue(FixedMath.subtract(statePosX, contactX));
        int armAY = FixedMath.normalizeValue(FixedMath.subtract(statePosY, contactY));
        int armAZ = FixedMath.normalizeValue(FixedMath.subtract(statePosZ, contactZ));
        int armBX = FixedMath.normalizeValue(FixedMath.subtract(handlerPosX, contactX));
        int armBY = FixedMath.normalizeValue(FixedMath.subtract(handlerPosY, contactY));
        int armBZ = FixedMath.normalizeValue(FixedMath.subtract(handlerPosZ, contactZ));
        this.work.m20 = session.buffer.x;
        this.work.m21 = session.buffer.y;
        this.work.m22 = session.buffer.z;
        int stateVelX = FixedMath.normalizeValue(state.stepA);
        int stateVelY = FixedMath.normalizeValue(state.stepB);
        int stateVelZ = FixedMath.normalizeValue(state.stepC);
        int handlerVelX = FixedMath.normalizeValue(handler.stepA);
        int handlerVelY = FixedMath.normalizeValue(handler.stepB);
        int handlerVelZ = FixedMath.normalizeValue(handler.stepC);
        int stateSpinX = FixedMath.normalizeValue(state.stepD);
        int stateSpinY = FixedMath.normalizeValue(state.stepE);
        int stateSpinZ = FixedMath.normalizeValue(state.stepF);
        int handlerSpinX = FixedMath.normalizeValue(handler.stepD);
        int handlerSpinY = FixedMath.normalizeValue(handler.stepE);
        int handlerSpinZ = FixedMath.normalizeValue(handler.stepF);
        // Each body's surface velocity at the contact is its linear velocity plus the
        // cross-product term of its arm and spin; slide is the difference of the two surface
        // velocities.
        int termA = FixedMath.mulShifted(armAZ, 16, stateSpinY);
        int spinVelAX = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armAY, 16, stateSpinZ), termA));
        int termB = FixedMath.mulShifted(armAX, 16, stateSpinZ);
        int spinVelAY = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armAZ, 16, stateSpinX), termB));
        int termC = FixedMath.mulShifted(armAY, 16, stateSpinX);
        int spinVelAZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armAX, 16, stateSpinY), termC));
        int termD = FixedMath.mulShifted(armBZ, 16, handlerSpinY);
        int spinVelBX = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armBY, 16, handlerSpinZ), termD));
        int termE = FixedMath.mulShifted(armBX, 16, handlerSpinZ);
        int spinVelBY = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armBZ, 16, handlerSpinX), termE));
        int termF = FixedMath.mulShifted(armBY, 16, handlerSpinX);
        int spinVelBZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(armBX, 16, handlerSpinY), termF));
        int surfaceAX = FixedMath.normalizeValue(FixedMath.add(spinVelAX, stateVelX));
        int surfaceAY = FixedMath.normalizeValue(FixedMath.add(spinVelAY, stateVelY));
        int surfaceAZ = FixedMath.normalizeValue(FixedMath.add(spinVelAZ, stateVelZ));
        int surfaceBX = FixedMath.normalizeValue(FixedMath.add(spinVelBX, handlerVelX));
        int surfaceBY = FixedMath.normalizeValue(FixedMath.add(spinVelBY, handlerVelY));
        int surfaceBZ = FixedMath.normalizeValue(FixedMath.add(spinVelBZ, handlerVelZ));
        int slideX = FixedMath.normalizeValue(FixedMath.subtract(surfaceBX, surfaceAX));
        int slideY = FixedMath.normalizeValue(FixedMath.subtract(surfaceBY, surfaceAY));
        int slideZ = FixedMath.normalizeValue(FixedMath.subtract(surfaceBZ, surfaceAZ));
        // The normal speed uses only the linear velocities, without the spin terms.
        int relVelX = FixedMath.normalizeValue(FixedMath.subtract(handlerVelX, stateVelX));
        int relVelY = FixedMath.normalizeValue(FixedMath.subtract(handlerVelY, stateVelY));
        int relVelZ = FixedMath.normalizeValue(FixedMath.subtract(handlerVelZ, stateVelZ));
        int partX = FixedMath.mulShifted(normalX, 16, relVelX);
        int partXY = FixedMath.add(FixedMath.mulShifted(normalY, 16, relVelY), partX);
        int normalSpeed = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalZ, 16, relVelZ), partXY));
        int normalPartX = FixedMath.normalizeValue(FixedMath.mulShifted(normalSpeed, 16, normalX));
        int normalPartY = FixedMath.normalizeValue(FixedMath.mulShifted(normalSpeed, 16, normalY));
        int normalPartZ = FixedMath.normalizeValue(FixedMath.mulShifted(normalSpeed, 16, normalZ));
        // Taking the slide away from its part along the normal leaves the tangential slip, whose
        // length decides how the tangent row is built.
        int tangentX = FixedMath.normalizeValue(FixedMath.subtract(normalPartX, slideX));
        int tangentY = FixedMath.normalizeValue(FixedMath.subtract(normalPartY, slideY));
        int tangentZ = FixedMath.normalizeValue(FixedMath.subtract(normalPartZ, slideZ));
        int squareTX = FixedMath.square(16, tangentX);
        int squareTXY = FixedMath.add(FixedMath.square(16, tangentY), squareTX);
        int tangentLength = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, tangentZ), squareTXY)));
        // One side of the epsilon test takes the tangent from a cross product of the normal,
        // written into fallbackTangent; the other side divides the slip by its length.
        if (FixedMath.isLess(FixedMath.epsilon(), tangentLength)) {
            Vec3 normal = new Vec3();
            normal.x = normalX;
            normal.y = normalY;
            normal.z = normalZ;
            normal.crossInto(this.fallbackTangent, 16);
            this.work.m00 = this.fallbackTangent.x;
            this.work.m01 = this.fallbackTangent.y;
            this.work.m02 = this.fallbackTangent.z;
        } else {
            this.work.m00 = FixedMath.divideShifted(tangentLength, 16, tangentX);
            this.work.m01 = FixedMath.divideShifted(tangentLength, 16, tangentY);
            this.work.m02 = FixedMath.divideShifted(tangentLength, 16, tangentZ);
        }
        // Row 1 is the cross product of the tangent row with the normal, which completes the
        // basis.
        int crossA = FixedMath.mulShifted(this.work.m02, 16, normalY);
        this.work.m10 = FixedMath.subtract(FixedMath.mulShifted(this.work.m01, 16, normalZ), crossA);
        int crossB = FixedMath.mulShifted(this.work.m00, 16, normalZ);
        this.work.m11 = FixedMath.subtract(FixedMath.mulShifted(this.work.m02, 16, normalX), crossB);
        int crossC = FixedMath.mulShifted(this.work.m01, 16, normalX);
        this.work.m12 = FixedMath.subtract(FixedMath.mulShifted(this.work.m00, 16, normalY), crossC);
        this.work.transform(this.armA, armAX, armAY, armAZ, 16);
        this.work.transform(this.armB, armBX, armBY, armBZ, 16);
        // With a slot or segment on the other side, body is null and the state side's mass and
        // inertia terms are zero, so the effective masses below come from the handler alone.
        int restitution = FixedMath.normalizeValue(pickCost(session.state, session.handler));
        int friction = FixedMath.normalizeValue(selectWeight(session.state));
        int massA;
        if (body == null) {
            massA = FixedMath.zero();
        } else {
            massA = Actor.getAxisMask();
        }
        int invMassA = FixedMath.normalizeValue(massA);
        int invMassB = FixedMath.normalizeValue(Actor.getAxisMask());
        int inertiaA;
        if (body == null) {
            inertiaA = FixedMath.zero();
        } else {
            inertiaA = Actor.getLayerMask();
        }
        int invInertiaA = FixedMath.normalizeValue(inertiaA);
        int invInertiaB = FixedMath.normalizeValue(Actor.getLayerMask());
        FixedMath.normalizeValue(FixedMath.zero());
        FixedMath.normalizeValue(FixedMath.zero());
        // In the contact frame the normal is the z axis, so the normal's rotational term uses the
        // arms' x and y components and the tangent's, along x, uses y and z.
        int armASqX = FixedMath.normalizeValue(FixedMath.square(16, this.armA.x));
        int armASqY = FixedMath.normalizeValue(FixedMath.square(16, this.armA.y));
        int armASqZ = FixedMath.normalizeValue(FixedMath.square(16, this.armA.z));
        int armBSqX = FixedMath.normalizeValue(FixedMath.square(16, this.armB.x));
        int armBSqY = FixedMath.normalizeValue(FixedMath.square(16, this.armB.y));
        int armBSqZ = FixedMath.normalizeValue(FixedMath.square(16, this.armB.z));
        int massSum = FixedMath.add(invMassB, invMassA);
        int partMassA = FixedMath.add(FixedMath.mulShifted(FixedMath.add(armASqY, armASqX), 16, invInertiaA), massSum);
        int normalMass = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(FixedMath.add(armBSqY, armBSqX), 16, invInertiaB), partMassA));
        int massSum2 = FixedMath.add(invMassB, invMassA);
        int partMassB = FixedMath.add(FixedMath.mulShifted(FixedMath.add(armASqZ, armASqY), 16, invInertiaA), massSum2);
        int tangentMass = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(FixedMath.add(armBSqZ, armBSqY), 16, invInertiaB), partMassB));
        // The target speed is minus restitution times the normal speed, limited by the negated
        // defaultWeight value; the normal impulse is the needed change in speed divided by the
        // normal effective mass.
        int bounce = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.negate(restitution), 16, normalSpeed));
        int targetSpeed = bounce;
        int floor = FixedMath.normalizeValue(FixedMath.negate(defaultWeight()));
        if (FixedMath.isGreater(floor, bounce)) {
            targetSpeed = floor;
        }
        int normalImpulse = FixedMath.divideShifted(normalMass, 16, FixedMath.normalizeValue(FixedMath.subtract(normalSpeed, targetSpeed)));
        // Friction is the friction factor times the normal impulse, and the isLess test may
        // replace it with the negated slip length over the tangent mass.
        int frictionImpulse = FixedMath.mulShifted(friction, 16, normalImpulse);
        int slideImpulse = FixedMath.normalizeValue(FixedMath.divideShifted(tangentMass, 16, FixedMath.negate(tangentLength)));
        if (FixedMath.isLess(slideImpulse, frictionImpulse)) {
            frictionImpulse = slideImpulse;
        }
        int impulseX = FixedMath.normalizeValue(frictionImpulse);
        int impulseY = FixedMath.normalizeValue(FixedMath.zero());
        int impulseZ = FixedMath.normalizeValue(normalImpulse);
        int negImpulseX = FixedMath.normalizeValue(FixedMath.negate(impulseX));
        int negImpulseY = FixedMath.normalizeValue(FixedMath.negate(impulseY));
        int negImpulseZ = FixedMath.normalizeValue(FixedMath.negate(impulseZ));
        // The basis rows are tangent, normal cross tangent, and normal. Its transpose maps the
        // contact-frame impulse back to world axes.
        this.work.copyTo(this.workB);
        this.workB.transform(this.impulse, impulseX, impulseY, impulseZ, 16);
        // The state body gets the impulse and the handler gets its negation. Torque is the
        // contact-frame impulse crossed with the arm, scaled by the inverse inertia and turned
        // back to world axes through workB. The handler's values overwrite velocityDelta and
        // angularDelta, so applyImpulse on body must come first.
        if (body != null) {
            this.velocityDelta.x = FixedMath.mulShifted(invMassA, 16, this.impulse.x);
            this.velocityDelta.y = FixedMath.mulShifted(invMassA, 16, this.impulse.y);
            this.velocityDelta.z = FixedMath.mulShifted(invMassA, 16, this.impulse.z);
            int torqueTermA = FixedMath.mulShifted(impulseZ, 16, this.armA.y);
            int torqueX = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(impulseY, 16, this.armA.z), torqueTermA));
            int torqueTermB = FixedMath.mulShifted(impulseX, 16, this.armA.z);
            int torqueY = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(impulseZ, 16, this.armA.x), torqueTermB));
            int torqueTermC = FixedMath.mulShifted(impulseY, 16, this.armA.x);
            int torqueZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(impulseX, 16, this.armA.y), torqueTermC));
            int spinX = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaA, 16, torqueX));
            int spinY = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaA, 16, torqueY));
            int spinZ = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaA, 16, torqueZ));
            this.workB.transform(this.angularDelta, spinX, spinY, spinZ, 16);
            applyImpulse(body);
        }
        this.velocityDelta.x = FixedMath.mulShifted(invMassB, 16, FixedMath.negate(this.impulse.x));
        this.velocityDelta.y = FixedMath.mulShifted(invMassB, 16, FixedMath.negate(this.impulse.y));
        this.velocityDelta.z = FixedMath.mulShifted(invMassB, 16, FixedMath.negate(this.impulse.z));
        int torqueTermA = FixedMath.mulShifted(negImpulseZ, 16, this.armB.y);
        int torqueX = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(negImpulseY, 16, this.armB.z), torqueTermA));
        int torqueTermB = FixedMath.mulShifted(negImpulseX, 16, this.armB.z);
        int torqueY = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(negImpulseZ, 16, this.armB.x), torqueTermB));
        int torqueTermC = FixedMath.mulShifted(negImpulseY, 16, this.armB.x);
        int torqueZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(negImpulseX, 16, this.armB.y), torqueTermC));
        int spinX = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaB, 16, torqueX));
        int spinY = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaB, 16, torqueY));
        int spinZ = FixedMath.normalizeValue(FixedMath.mulShifted(invInertiaB, 16, torqueZ));
        this.workB.transform(this.angularDelta, spinX, spinY, spinZ, 16);
        applyImpulse(handler);
    }

    /**
     * Hands the shared deltas to the piece, with velocityDelta going to addPosition and
     * angularDelta to addOffset. The y part of velocityDelta is zeroed unless the piece has depth
     * 0 and Actor.isDebug() holds.
     */
    private void applyImpulse(Actor actor) {
        if (actor.getDepth() != 0 || !Actor.isDebug()) {
            this.velocityDelta.y = FixedMath.zero();
        }
        actor.addPosition(this.velocityDelta.x, this.velocityDelta.y, this.velocityDelta.z);
        actor.addOffset(this.angularDelta.x, this.angularDelta.y, this.angularDelta.z);
    }

    /**
     * Builds the solver in a stopped state with busy set, so nothing runs until setEdge clears it.
     * The matrix gets one row per kind in stateView.nextId, with row i holding i + 1 cells that
     * all start at the negated powerOfTwo(16) marker; 10 kinds give 55 cells.
     */
    public Solver(GameState host) {
        // randomInts only supplies two 256-slot arrays here, because the loop further down
        // overwrites every slot.
        this.tableA = FixedMath.randomInts(256);
        this.tableB = FixedMath.randomInts(256);
        this.host = host;
        this.step = FixedMath.normalizeValue(FixedMath.zero());
        this.busy = true;
        this.tracker = new SlotQueue();
        this.offset = FixedMath.emptyValue();
        this.work = new Matrix3();
        this.workB = new Matrix3();
        this.armA = new Vec3();
        this.armB = new Vec3();
        this.impulse = new Vec3();
        this.velocityDelta = new Vec3();
        this.angularDelta = new Vec3();
        this.fallbackTangent = new Vec3();
        this.work.readFrom(16);
        this.workB.readFrom(16);
        this.size = this.host.stateView.nextId;
        this.matrix = new int[this.size][];
        for (int i = 0; i < this.size; i++) {
            this.matrix[i] = new int[i + 1];
            for (int col = 0; col < i + 1; col++) {
                this.matrix[i][col] = FixedMath.negate(FixedMath.powerOfTwo(16));
            }
        }
        // square root tables for the ranges below a quarter and below one
        int stepA = FixedMath.toRaw(64);
        int stepB = FixedMath.toRaw(256);
        int valueA = FixedMath.normalizeValue(FixedMath.zero());
        int valueB = FixedMath.normalizeValue(FixedMath.zero());
        // Both tables are built by repeated addition: after i rounds valueA holds i steps of
        // toRaw(64) and valueB holds i steps of toRaw(256).
        for (int i = 0; i < 256; i++) {
            this.tableA[i] = FixedMath.sqrtFixed(16, valueA);
            this.tableB[i] = FixedMath.sqrtFixed(16, valueB);
            valueA = FixedMath.add(stepA, valueA);
            valueB = FixedMath.add(stepB, valueB);
        }
        // The scheduler is created last, from the same stateView that sized the matrix.
        this.scheduler = new FrameBuffer(this.host.stateView);
    }

    /**
     * True when the normal dotted with the difference of the two bodies' linear velocities is
     * negative, which resolveGroup takes as a contact that still needs an impulse. Example: with
     * normal (0, 0, 1), only the z difference survives the dot product, so its sign decides.
     */
    private boolean isRedundant(Session session) {
        CellHasher state = session.state;
        CellHasher handler = session.handler;
        int velX = FixedMath.normalizeValue(state.stepA);
        int velY = FixedMath.normalizeValue(state.stepB);
        int velZ = FixedMath.normalizeValue(state.stepC);
        int otherVelX = FixedMath.normalizeValue(handler.stepA);
        int otherVelY = FixedMath.normalizeValue(handler.stepB);
        int otherVelZ = FixedMath.normalizeValue(handler.stepC);
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        return FixedMath.isNegative(FixedMath.normalizeValue(mixBits(velX, velY, velZ, otherVelX, otherVelY, otherVelZ, session.buffer.x, session.buffer.y, session.buffer.z)));
    }

    /**
     * Re-arms each piece that is not moving: revertPending runs, and changed and active are set so
     * that propagate and sweep handle the piece on the next pass.
     */
    private void activateAll() {
        for (int i = 0; i < this.host.stateView.pieceCount; i++) {
            Actor piece = this.host.stateView.getPiece(i);
            if (!piece.isMoving()) {
                piece.revertPending();
                piece.changed = true;
                piece.active = true;
            }
        }
    }

    /**
     * Player 2 is always allowed. For any other player only two cases refuse: level 0 or 1 with a
     * depth-8 piece while a piece of another depth is active, and level 2 with a depth-9 piece
     * while a piece of another depth is active.
     */
    private boolean isAllowed(Actor actor) {
        if (GameState.getCurrentPlayer() == 2) {
            return true;
        }
        if ((GameState.getCurrentLevel() != 0 && GameState.getCurrentLevel() != 1 || actor.getDepth() != 8 || !hasOtherActive(8)) && (GameState.getCurrentLevel() != 2 || actor.getDepth() != 9 || !hasOtherActive(9))) {
            return true;
        }
        return false;
    }

    /**
     * Depth 0 returns false, and player 2 otherwise returns true. Other players get false in two
     * cases: level 2 with a depth-9 piece when the sprite set is inactive or hasTile(0) holds, and
     * level 0 or 1 with a depth-8 piece in sprite phase 2. Everything else returns true.
     */
    private boolean isBlocked(Actor actor) {
        if (actor.getDepth() == 0) {
            return false;
        }
        if (GameState.getCurrentPlayer() == 2) {
            return true;
        }
        if (GameState.getCurrentLevel() == 2 && actor.getDepth() == 9) {
            TurnState sprites = this.host.spriteSet;
            if (!sprites.active || sprites.hasTile(0)) {
                return false;
            }
        } else if ((GameState.getCurrentLevel() == 0 || GameState.getCurrentLevel() == 1) && actor.getDepth() == 8 && this.host.spriteSet.phase == 2) {
            return false;
        }
        return true;
    }

    /**
     * Scans all pieces, index 0 included, and returns true at the first piece whose depth differs
     * from the given depth and whose isActive holds.
     */
    private boolean hasOtherActive(int depth) {
        PuzzleBoard board = this.host.stateView;
        for (int i = board.pieceCount - 1; i >= 0; i--) {
            Actor piece = board.getPiece(i);
            if (piece.getDepth() != depth && piece.isActive()) {
                return true;
            }
        }
        return false;
    }
}

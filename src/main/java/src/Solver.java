public final class Solver
{
    public int[] tableA;
    public int[] tableB;
    public Session[] pairs = new Session[20];
    public GameState host;
    public int step;
    public int offset;
    public SlotQueue tracker;
    public FrameBuffer scheduler;
    public boolean busy;
    public int size;
    public Vector3 armA;
    public Vector3 armB;
    public Vector3 impulse;
    public Vector3 velocityDelta;
    public Vector3 angularDelta;
    public Vector3 fallbackTangent;
    public int[][] matrix = (int[][]) null;
    public Matrix3 work;
    public Matrix3 workB;

    /**
     * Drives piece 0 only. In phase 2 all six inputs are scaled by the same factor, and clearing
     * busy lets solve run.
     */
    public final void setEdge(int x, int y, int z, int offsetX, int offsetY, int offsetZ) {
        if (this.host.spriteSet.phase == 2) 
        {
            int scale = Fx.raw(72090);
            x = Fx.mul(scale, 16, x);
            y = Fx.mul(scale, 16, y);
            z = Fx.mul(scale, 16, z);
            offsetX = Fx.mul(scale, 16, offsetX);
            offsetY = Fx.mul(scale, 16, offsetY);
            offsetZ = Fx.mul(scale, 16, offsetZ);
        }
        Actor actor = this.host.stateView.getPiece(0);
        actor.setTargetPosition(x, y, z);
        actor.setOffset(offsetX, offsetY, offsetZ);
        actor.changed = true;
        actor.active = true;
        this.busy = false;
    }

    /**
     * True when the stored time for this pair lies before threshold, meaning the pair must be
     * re-predicted. Cells hold absolute times: minus one forces a check, maxValue never triggers.
     */
    private boolean matches(int col, int row, int threshold) {
        return Fx.greater(threshold, this.matrix[row][col]);
    }

    /**
     * The table is lower-triangular: row must be at least col, so callers pass the larger id as
     * the row.
     */
    private void store(int col, int row, int value) {
        this.matrix[row][col] = value;
    }

    private void relaxPair(Actor first, Actor second, int time) {
        int cellY = second.cellY;
        boolean high = Fx.lessOrEqual(Fx.raw(98304), cellY);
        this.host.recordMove(first, second, high, time);
        first.activate();
        second.activate();
    }

    private void updateNode(Actor actor, int time) {
        int cellX = Fx.value(actor.cellX);
        int cellY = Fx.value(actor.cellY);
        boolean high = Fx.lessOrEqual(Fx.raw(98304), cellY);
        Fx.greater(Fx.raw(4337), cellY);
        Fx.greater(Fx.raw(4337), cellX);
        int limit = Fx.raw(65536);
        Fx.lessOrEqual(Fx.diff(Fx.raw(4337), limit), cellX);
        this.host.setKey(actor.getDepth(), high);
        actor.activate();
    }

    /**
     * Restitution for placeGroup has three levels: piece contact, locked handler and other.
     */
    private static int pickCost(Edge edge, Actor actor) {
        return edge.isEmpty() ? Fx.raw(64225) : actor.isLocked() ? Fx.raw(55706) : Fx.raw(52429);
    }

    private static int selectWeight(Edge edge) {
        return edge.isEmpty() ? Fx.raw(655) : Fx.raw(13107);
    }

    private static int defaultWeight() {
        return Fx.raw(1966);
    }

    /**
     * Returns the normal component of (x2,y2,z2) minus (x1,y1,z1).
     */
    private static int mixBits(int x1, int y1, int z1, int x2, int y2, int z2, int normalX, int normalY, int normalZ) {
        int dx = Fx.value(Fx.diff(x1, x2));
        int dy = Fx.value(Fx.diff(y1, y2));
        int dz = Fx.value(Fx.diff(z1, z2));
        int partX = Fx.mul(normalX, 16, dx);
        int partXY = Fx.add(Fx.mul(normalY, 16, dy), partX);
        return Fx.value(Fx.add(Fx.mul(normalZ, 16, dz), partXY));
    }

    // square root through the precomputed tables, exact above one
    private int fastSqrt(int value) {
        Fx.mark();
        int result;
        if (Fx.greater(Fx.quarter(16), value)) {
            int index = Fx.toIndex(16, Fx.shift(10, value));
            result = this.tableA[index];
        } else if (Fx.greater(Fx.one(16), value)) {
            int index = Fx.toIndex(16, Fx.shift(8, value));
            result = this.tableB[index];
        } else {
            result = Fx.sqrtExact(16, value);
        }
        return result;
    }

    /**
     * Sums per-axis speed magnitudes of both pieces, so the result bounds the true closing speed
     * from above and the delay estimate stays early, never late. For a hidden first piece, spin
     * times radius replaces linear speed on an axis when larger.
     */
    private int closingSpeed(Actor first, Actor second) {
        int speedX = Fx.value(Fx.abs(first.velX));
        int firstX = speedX;
        int speedY = Fx.value(Fx.abs(first.velY));
        int speedZ = Fx.value(Fx.abs(first.velZ));
        int firstZ = speedZ;
        int otherX = Fx.value(Fx.abs(second.velX));
        int otherY = Fx.value(Fx.abs(second.velY));
        int otherZ = Fx.value(Fx.abs(second.velZ));
        if (first.isHidden()) {
            int radius = Fx.value(Actor.radius());
            int spinX = Fx.value(Fx.mul(radius, 16, Fx.abs(first.angVelX)));
            if (Fx.less(speedZ, spinX)) {
                firstZ = spinX;
            }
            int spinZ = Fx.value(Fx.mul(radius, 16, Fx.abs(first.angVelZ)));
            if (Fx.less(speedX, spinZ)) {
                firstX = spinZ;
            }
        }
        int sumX = Fx.value(Fx.add(otherX, firstX));
        int sumY = Fx.value(Fx.add(otherY, speedY));
        int sumZ = Fx.value(Fx.add(otherZ, firstZ));
        int squareX = Fx.value(Fx.square(16, sumX));
        Fx.value(Fx.square(16, sumY));
        int squareSum = Fx.value(Fx.add(Fx.value(Fx.square(16, sumZ)), squareX));
        // Above raw(50) the squared sum is returned; otherwise the planar length of the summed
        // speeds is used.
        if (Fx.less(Fx.raw(50), squareSum)) {
            return squareSum;
        }
        return MathUtil.length(sumX, sumZ);
    }

    /**
     * Raising busy halts solving until the next setEdge. Only the first 16 pieces are cleared.
     */
    public final void reset() {
        this.busy = true;
        this.offset = Fx.zero();
        initTable();
        for (int i = 0; i < 16; i++) {
            Actor actor = this.host.stateView.getPiece(i);
            actor.setTargetPosition(Fx.zero(), Fx.zero(), Fx.zero());
            actor.setOffset(Fx.zero(), Fx.zero(), Fx.zero());
            actor.changed = false;
            actor.active = false;
        }
        this.scheduler.reset();
    }

    public final void solve(int budget) {
        int currentTimeMs = Clock.currentTimeMs();
        int available = this.scheduler.available();
        // limit is how many new buffered frames end one call, e.g. a budget of 100 gives 100 / 32
        // + 1 = 4.
        int limit = (budget / 32) + 1;
        // step is the time left in the current frame and offset is the absolute time already
        // simulated, so step plus offset is the frame end.
        while (canContinue() && withinBudget(currentTimeMs, available, limit)) {
            this.busy = true;
            int current = this.step;
            // A spent step of raw(66) or less starts a new frame of raw(2097).
            if (Fx.greaterOrEqual(Fx.raw(66), current)) {
                this.step = Fx.raw(2097);
            }
            propagate();
            sweep();
            // With no event pending, the whole remaining step is consumed at once.
            if (!this.tracker.isEmpty()) {
                resolveGroup();
            } else {
                this.offset = Fx.add(this.step, this.offset);
                this.step = Fx.zero();
            }
            int remaining = this.step;
            // Once the frame's step is used up, every non-static piece is woken and the frame is
            // pushed to the scheduler.
            if (Fx.greaterOrEqual(Fx.raw(66), remaining)) {
                activateAll();
                this.scheduler.fillBuffer();
            }
        }
    }

    public final void solveTimed(int ms) {
        int currentTimeMs = Clock.currentTimeMs();
        do {
            solve(100);
            if (!canContinue()) {
                return;
            }
        } while (Clock.currentTimeMs() - currentTimeMs < ms);
    }

    public final boolean updateAll(int seconds) {
        boolean actorUpdated = false;
        Board pieceCollection = this.host.stateView;
        // Index 0 is not visited. tryMove receives seconds times 1000 as a raw value.
        for (int count = pieceCollection.pieceCount - 1; count > 0; count--) {
            Actor piece = pieceCollection.getPiece(count);
            if (piece.isDone()) {
                if (!piece.tryMove(Fx.raw(seconds * 1000))) 
                {
                    actorUpdated = true;
                }
                this.host.transitionPending = true;
            }
        }
        return actorUpdated;
    }

    public final boolean hasActive() {
        Board collection = this.host.stateView;
        for (int pieceCount = collection.pieceCount - 1; pieceCount > 0; pieceCount--) {
            if (collection.getPiece(pieceCount).isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * busy is raised at the start of each iteration and cleared only when propagate handles a
     * changed piece. An iteration that touches nothing therefore ends the loop.
     */
    private boolean canContinue() {
        return (this.busy || this.scheduler.isFull()) ? false : true;
    }

    /**
     * Keeps going until at least 10 frames are buffered. After that it stops once 25 ms have
     * passed or limit frames were added since the call began.
     */
    private boolean withinBudget(int startTime, int startAvailable, int limit) {
        int available = this.scheduler.available();
        return (available >= 10 && (Clock.currentTimeMs() - startTime >= 25 || available - startAvailable >= limit)) ? false : true;
    }

    /**
     * A locked piece that unlocks during advance records its action at the current offset.
     */
    private void propagate() {
        Board room = this.host.stateView;
        for (int count = room.pieceCount - 1; count >= 0; count--) {
            Actor actor = room.getPiece(count);
            if (actor.changed && actor.isActive()) {
                if (actor.isReady()) {
                    actor.update(this.step);
                } else if (actor.isLocked()) {
                    this.host.recordEvent(actor);
                    actor.advance(this.step);
                    if (!actor.isLocked()) {
                        this.host.recordAction(actor, this.offset);
                    }
                } else if (actor.isHeld()) {
                    actor.applyForce(this.step);
                    // A held piece that leaves its target area is relocated only when both checks
                    // pass; otherwise it goes idle. The move count feeds the new position, so
                    // successive relocations differ.
                    if (!actor.target.containsAt(actor.cellX, actor.cellY, Fx.raw(7657))) {
                        if (isAllowed(actor) && isBlocked(actor)) {
                            int spread = Fx.value(Fx.raw(63368));
                            int moveCount = room.moveCount;
                            int activeCount = room.countActive();
                            int shiftZ = Fx.value(Fx.diff(Fx.mod(moveCount, Actor.getSlotMask()), spread));
                            int shiftX = Fx.value(Fx.negate(Fx.add(Fx.value(Fx.raw(MathUtil.randomShort((short) 0, (short) 4337))), Fx.mod((activeCount * 2) + 1, Actor.getSlotMask()))));
                            room.incrementMoves();
                            actor.tryMoveTo(shiftX, shiftZ);
                        } else {
                            actor.resetToIdle();
                        }
                    }
                }
                this.busy = false;
            }
        }
    }

    /**
     * horizon is the end of the current frame in absolute time. Only pairs whose stored time falls
     * before it are re-predicted.
     */
    private void sweep() {
        int horizon = Fx.value(Fx.add(this.step, this.offset));
        Board room = this.host.stateView;
        for (int i = 0; i < room.pieceCount; i++) {
            Actor actor = room.getPiece(i);
            int id = actor.id;
            boolean active = actor.active;
            if (active && actor.isEnabled()) {
                if (actor.target != null) {
                    resolveBlock(actor);
                } else if (!Actor.isDisabled()) {
                    for (int side = 3; side >= 0; side--) {
                        Wall wall = room.getWall(side);
                        if (matches(id, wall.id, horizon)) {
                            applyLink(wall, actor);
                        }
                    }
                }
            }
            if (!actor.isCollided()) {
                // Each unordered pair is visited once, with the other index always above i. A pair
                // is tested only if at least one side moved since the last sweep.
                for (int pieceCount = room.pieceCount - 1; pieceCount > i; pieceCount--) {
                    Actor other = room.getPiece(pieceCount);
                    if (!other.isCollided() && (active || other.active) && matches(id, other.id, horizon)) {
                        predictContact(actor, other);
                    }
                }
                // active is cleared after the pair pass, so a piece is skipped next sweep unless
                // something reactivates it.
                actor.active = false;
            }
        }
    }

    /**
     * Handles every event at the earliest tracked time. All active pieces are first advanced by
     * that delay, so positions match the event time.
     */
    private void resolveGroup() {
        int delay = Fx.value(this.tracker.earliest().time);
        if (Fx.less(Fx.zero(), delay)) {
            for (int i = 0; i < this.host.stateView.pieceCount; i++) {
                Actor piece = this.host.stateView.getPiece(i);
                if (piece.isActive()) {
                    piece.accumulate(delay);
                }
            }
        }
        int count = this.tracker.collect(this.pairs);
        boolean changed = true;
        // Impulses are reapplied one session at a time until no collected session is still
        // approaching along its normal. Each change restarts the scan from the first session.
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
        // After the impulses, collected events leave the queue. Offset moves forward by the delay,
        // step shrinks by it, and remaining queued times are shifted to stay relative to the new
        // offset.
        this.tracker.dropFirst(count);
        if (Fx.less(Fx.zero(), delay)) {
            this.offset = Fx.add(delay, this.offset);
            this.step = Fx.diff(delay, this.step);
            this.tracker.offsetAll(delay);
        }
        for (int i3 = 0; i3 < count; i3++) {
            Session session = this.pairs[i3];
            Edge edge = session.state;
            Actor handler = session.handler;
            handler.reset();
            // The cast relies on isEmpty() being true only for Actor states, which marks a
            // piece-to-piece contact.
            if (edge.isEmpty()) {
                Actor other = (Actor) edge;
                other.reset();
                relaxPair(other, handler, this.offset);
                setRowEdge(edge.id);
            } else {
                updateNode(handler, this.offset);
            }
            // Clearing the involved rows and columns to minus one forces every pair with these
            // pieces to be re-predicted in the next sweep.
            setRowEdge(handler.id);
        }
    }

    /**
     * Clears both the row and the column of this id, not the diagonal cell.
     */
    private void setRowEdge(int row) {
        for (int col = 0; col < row; col++) {
            this.matrix[row][col] = Fx.negate(Fx.one(16));
        }
        for (int other = row + 1; other < this.size; other++) {
            this.matrix[other][row] = Fx.negate(Fx.one(16));
        }
    }

    private void initTable() {
        for (int i = 0; i < this.size; i++) {
            for (int i2 = 0; i2 < i + 1; i2++) {
                if (i <= 0 && i2 != 0) {
                    this.matrix[i][i2] = Fx.maxValue();
                } else {
                    this.matrix[i][i2] = Fx.negate(Fx.one(16));
                }
            }
        }
    }

    private void applyLink(Wall wall, Actor actor) {
        int time = Fx.value(Fx.maxValue());
        int posX = Fx.value(actor.posX);
        int posZ = Fx.value(actor.posZ);
        int velX = Fx.value(actor.velX);
        int velZ = Fx.value(actor.velZ);
        int normalX = Fx.value(wall.normalX());
        int normalZ = Fx.value(wall.normalZ());
        int side = wall.side;
        // Time to a wall is computed only when moving toward it; otherwise it stays maxValue. The
        // division gives distance over velocity.
        if (side == 2 && Fx.isNegative(velZ)) {
            time = Fx.div(velZ, 16, Fx.diff(Fx.value(Fx.diff(Actor.radius(), posZ)), Fx.value(wall.offset)));
        } else if (side == 3 && Fx.less(Fx.zero(), velZ)) {
            time = Fx.div(velZ, 16, Fx.diff(Fx.value(Fx.add(Actor.radius(), posZ)), Fx.value(wall.offset)));
        } else if (side == 0 && Fx.isNegative(velX)) {
            time = Fx.div(velX, 16, Fx.diff(Fx.value(Fx.diff(Actor.radius(), posX)), Fx.value(wall.offset)));
        } else if (side == 1 && Fx.less(Fx.zero(), velX)) {
            time = Fx.div(velX, 16, Fx.diff(Fx.value(Fx.add(Actor.radius(), posX)), Fx.value(wall.offset)));
        }
        // A hit inside this frame either attaches the piece, which is handled as a hole instead,
        // or queues an event and stores zero so the pair is revisited.
        if (Fx.greater(this.step, time)) {
            if (this.host.stateView.tryAttach(actor, wall)) {
                resolveBlock(actor);
                return;
            }
            this.tracker.add(time, wall, actor, normalX, Fx.zero(), normalZ);
            store(actor.id, wall.id, Fx.zero());
            return;
        }
        Fx.mark();
        int until;
        // Hidden pieces recheck at every frame end. An attached piece whose wall time is later
        // than its contact time is never rescheduled.
        if (actor.isHidden()) {
            until = Fx.add(this.step, this.offset);
        } else if (!Fx.equal(Fx.maxValue(), time) && (!actor.isAttachedToPiece() || !Fx.greater(time, actor.contactTime))) {
            until = Fx.add(time, this.offset);
        } else {
            until = Fx.maxValue();
        }
        store(actor.id, wall.id, until);
    }

    private void resolveBlock(Actor actor) {
        Hole hole = actor.target;
        int horizon = Fx.value(Fx.add(this.step, this.offset));
        if (!actor.isLocked()) {
            int centerX = Fx.value(hole.centerX);
            int centerZ = Fx.value(hole.centerZ);
            // Within the hole radius, a piece inside the radius difference settles. A ready piece
            // outside it gets a fixed pull along the unit direction to the hole cell.
            if (actor.isNear(centerX, centerZ, Fx.square(16, Hole.radius()))) {
                int holeRadius = Hole.radius();
                if (actor.isNear(centerX, centerZ, Fx.square(16, Fx.diff(Actor.radius(), holeRadius)))) {
                    actor.settle();
                } else if (actor.isReady()) {
                    // pull the piece toward the hole
                    int pull = Fx.raw(4500);
                    int holeX = hole.cellX;
                    int dx = Fx.value(Fx.diff(actor.cellX, holeX));
                    int holeY = hole.cellY;
                    int dy = Fx.value(Fx.diff(actor.cellY, holeY));
                    int squareX = Fx.square(16, dx);
                    int inverse = Fx.reciprocal(16, Fx.value(Fx.sqrt(16, Fx.add(Fx.square(16, dy), squareX))));
                    int dirX = Fx.mul(inverse, 16, dx);
                    int dirY = Fx.mul(inverse, 16, dy);
                    int pushX = Fx.mul(pull, 16, dirX);
                    int pushY = Fx.mul(pull, 16, dirY);
                    actor.addVelocity(pushX, Fx.zero(), pushY);
                }
            }
        }
        Segment entry = hole.entryEdge;
        if (matches(actor.id, entry.id, horizon)) {
            applyEdge(entry, actor);
        }
        int posY = actor.posY;
        // Below one radius in height, only the hole floor is tested. At surface height the piece
        // may leave the hole instead.
        if (Fx.isNegative(Fx.diff(Actor.radius(), posY))) {
            Segment floor = hole.floorEdge;
            if (matches(actor.id, floor.id, horizon)) {
                applyEdge(floor, actor);
            }
        } else {
            Segment lip = hole.lipEdge;
            Board board = this.host.stateView;
            // Outside the lip, inside the board bounds and moving against the lip normal: the hole
            // target is dropped and left and right edges are not tested.
            if (Fx.isPositive(Fx.value(lip.distanceTo(actor.posX, actor.posZ, false)))) {
                if (Fx.less(board.minX, actor.posX)) {
                    if (Fx.greater(board.maxX, actor.posX)) {
                        if (Fx.less(board.minZ, actor.posZ)) {
                            if (Fx.greater(board.maxZ, actor.posZ)) {
                                int velX = Fx.value(actor.velX);
                                int velZ = Fx.value(actor.velZ);
                                int normalX = Fx.value(lip.normalX);
                                int normalZ = Fx.value(lip.normalZ);
                                int partX = Fx.mul(normalX, 16, velX);
                                if (Fx.isNegative(Fx.value(Fx.add(Fx.mul(normalZ, 16, velZ), partX)))) {
                                    actor.target = null;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        Segment left = hole.leftEdge;
        if (matches(actor.id, left.id, horizon)) {
            applyEdge(left, actor);
        }
        Segment right = hole.rightEdge;
        if (matches(actor.id, right.id, horizon)) {
            applyEdge(right, actor);
        }
    }

    private void applyEdge(Segment edge, Actor actor) {
        int time = Fx.value(Fx.maxValue());
        int velX = Fx.value(actor.velX);
        int velZ = Fx.value(actor.velZ);
        int normalX = Fx.value(edge.normalX);
        int normalZ = Fx.value(edge.normalZ);
        int partX = Fx.mul(normalX, 16, velX);
        // Only motion into the edge, with a negative normal speed, can produce a hit. Distance is
        // measured from the piece's point nearest the edge, its centre pushed back by radius.
        if (Fx.isNegative(Fx.value(Fx.add(Fx.mul(normalZ, 16, velZ), partX)))) {
            int posX = Fx.value(actor.posX);
            int posZ = Fx.value(actor.posZ);
            int backX = Fx.value(Fx.negate(normalX));
            int backZ = Fx.value(Fx.negate(normalZ));
            int reachX = Fx.value(Fx.mul(Actor.radius(), 16, backX));
            int reachZ = Fx.value(Fx.mul(Actor.radius(), 16, backZ));
            int distance = Fx.value(edge.distanceTo(Fx.value(Fx.add(reachX, posX)), Fx.value(Fx.add(reachZ, posZ)), true));
            Fx.mark();
            int squareX = Fx.square(16, velX);
            int speed = Fx.value(Fx.sqrt(16, Fx.add(Fx.square(16, velZ), squareX)));
            int travel;
            // Travel scales the distance by the inverse of the curve factor for the approach
            // angle. At zero speed or zero factor the plain distance is used.
            if (!Fx.equal(Fx.zero(), speed)) {
                int dirX = Fx.value(Fx.div(speed, 16, velX));
                int dirZ = Fx.value(Fx.div(speed, 16, velZ));
                int alongX = Fx.mul(dirX, 16, backX);
                int factor = Fx.value(Fx.diff(Fx.value(Curve.apply(Fx.value(Fx.add(Fx.mul(dirZ, 16, backZ), alongX)))), Fx.half(16)));
                if (Fx.equal(Fx.zero(), factor)) {
                    travel = distance;
                } else {
                    travel = Fx.div(Fx.value(Fx.invert(16, factor)), 16, distance);
                }
            } else {
                travel = distance;
            }
            // Negative travel means already past the edge, giving an immediate event. Zero speed
            // leaves the time at maxValue.
            if (Fx.isNegative(travel)) {
                time = Fx.zero();
            } else {
                int squareX2 = Fx.square(16, velX);
                int speed2 = Fx.value(Fx.sqrt(16, Fx.add(Fx.square(16, velZ), squareX2)));
                if (!Fx.equal(Fx.zero(), speed2)) {
                    time = Fx.div(speed2, 16, travel);
                }
            }
        }
        Fx.mark();
        int until;
        if (Fx.greater(this.step, time)) {
            this.tracker.add(time, edge, actor, normalX, Fx.zero(), normalZ);
            until = Fx.zero();
        } else if (actor.isHidden()) {
            until = Fx.add(this.step, this.offset);
        } else if (!Fx.equal(Fx.maxValue(), time) && (!actor.isAttachedToPiece() || !Fx.greater(time, actor.contactTime))) {
            until = Fx.add(time, this.offset);
        } else {
            until = Fx.maxValue();
        }
        store(actor.id, edge.id, until);
    }

    // estimates when two pieces touch, stepping forward or back until the gap crosses the threshold
    private void predictContact(Actor first, Actor second) {
        if (first.isStatic() && second.isStatic()) {
            return;
        }
        int posX = Fx.value(first.posX);
        int posZ = Fx.value(first.posZ);
        int otherX = Fx.value(second.posX);
        int otherZ = Fx.value(second.posZ);
        int gapX;
        if (Fx.less(posX, otherX)) {
            gapX = Fx.diff(posX, otherX);
        } else {
            gapX = Fx.diff(otherX, posX);
        }
        int distX = Fx.value(gapX);
        int gapZ;
        if (Fx.less(posZ, otherZ)) {
            gapZ = Fx.diff(posZ, otherZ);
        } else {
            gapZ = Fx.diff(otherZ, posZ);
        }
        int distZ = Fx.value(gapZ);
        int squareX = Fx.square(16, distX);
        int distanceSq = Fx.value(Fx.add(Fx.square(16, distZ), squareX));
        Fx.value(Fx.one(16));
        int reach = Fx.raw(4337);
        // Coarse early-out for distant pairs. ratio is the squared remaining gap over
        // closingSpeed, and its square root is the earliest possible touch time.
        if (Fx.less(Fx.raw(646), distanceSq)) {
            int ratio = Fx.value(Fx.div(Fx.value(closingSpeed(first, second)), 16, Fx.value(Fx.square(16, Fx.diff(reach, MathUtil.length(distX, distZ))))));
            // A ratio of one or more skips the root and just rechecks one unit after the current
            // offset.
            if (Fx.lessOrEqual(Fx.one(16), ratio)) {
                int firstId = first.id;
                int secondId = second.id;
                int currentOffset = this.offset;
                store(firstId, secondId, Fx.add(Fx.one(16), currentOffset));
                return;
            }
            int delay = fastSqrt(ratio);
            // A lower bound beyond the current step means nothing can happen this frame, so the
            // recheck is stored at that absolute time.
            if (Fx.less(this.step, delay)) {
                store(first.id, second.id, Fx.add(delay, this.offset));
                return;
            }
        }
        int velX = Fx.value(first.velX);
        int velZ = Fx.value(first.velZ);
        int otherVelX = Fx.value(second.velX);
        int otherVelZ = Fx.value(second.velZ);
        // rel* is the second's velocity minus the first's, taken along the first-to-second
        // direction. A positive value means the pair is separating on that axis.
        int relX;
        if (Fx.less(posX, otherX)) {
            relX = Fx.diff(velX, otherVelX);
        } else {
            relX = Fx.diff(otherVelX, velX);
        }
        int closeX = Fx.value(relX);
        int relZ;
        if (Fx.less(posZ, otherZ)) {
            relZ = Fx.diff(velZ, otherVelZ);
        } else {
            relZ = Fx.diff(otherVelZ, velZ);
        }
        int closeZ = Fx.value(relZ);
        // The pair is separating on both axes, or separating on one axis while already apart
        // beyond reach on that same axis. No contact is possible this frame.
        if (Fx.isPositive(closeX) && Fx.isPositive(closeZ) || Fx.isPositive(closeX) && Fx.isNegative(closeZ) && Fx.less(reach, distX) || Fx.isPositive(closeZ) && Fx.isNegative(closeX) && Fx.less(reach, distZ)) {
            // Two attached pieces, or an attached piece against a static one, are never
            // rescheduled (maxValue is never below a horizon). Others are rechecked at the frame
            // end.
            if (first.isAttachedToPiece() && (second.isAttachedToPiece() || second.isStatic()) || second.isAttachedToPiece() && first.isStatic()) {
                store(first.id, second.id, Fx.maxValue());
                return;
            }
            store(first.id, second.id, Fx.add(this.step, this.offset));
            return;
        }
        // Already overlapping: push carries the sign of second minus first on each axis. If the
        // pair is still approaching, the event fires at time zero with this unnormalised push.
        if (Fx.greater(Fx.raw(296), distanceSq)) {
            int scale = Fx.raw(990322);
            int pushX = Fx.mul(scale, 16, distX);
            int pushZ = Fx.mul(scale, 16, distZ);
            int dotX = Fx.mul(pushX, 16, closeX);
            if (Fx.isNegative(Fx.add(Fx.mul(pushZ, 16, closeZ), dotX))) {
                if (Fx.less(otherX, posX)) {
                    pushX = Fx.mul(scale, 16, Fx.diff(posX, otherX));
                }
                if (Fx.less(otherZ, posZ)) {
                    pushZ = Fx.mul(scale, 16, Fx.diff(posZ, otherZ));
                }
                this.tracker.add(Fx.zero(), first, second, pushX, Fx.zero(), pushZ);
                return;
            }
            store(first.id, second.id, Fx.add(this.step, this.offset));
            return;
        }
        int minStep = Fx.raw(66);
        int maxTime = Fx.value(this.step);
        int threshold = Fx.raw(286);
        int time;
        // Per-axis time for the gap to shrink to reach: (reach - dist) over the negated closing
        // rate on that axis. When both axes close, the earlier axis wins.
        if (Fx.isNegative(closeX) && Fx.isPositive(closeZ)) {
            int gap = Fx.diff(reach, distX);
            time = Fx.div(Fx.negate(closeX), 16, gap);
        } else if (Fx.isNegative(closeZ) && Fx.isPositive(closeX)) {
            int gap = Fx.diff(reach, distZ);
            time = Fx.div(Fx.negate(closeZ), 16, gap);
        } else {
            int gapA = Fx.diff(reach, distX);
            int timeX = Fx.value(Fx.div(Fx.negate(closeX), 16, gapA));
            int gapB = Fx.diff(reach, distZ);
            time = MathUtil.min(timeX, Fx.value(Fx.div(Fx.negate(closeZ), 16, gapB)));
        }
        // An estimate past maxTime by more than two minSteps defers the pair to the end of the
        // stored window. A smaller overshoot is clamped to maxTime so the search still runs.
        if (Fx.less(maxTime, time)) {
            if (Fx.less(Fx.add(Fx.add(minStep, minStep), maxTime), time)) {
                store(first.id, second.id, Fx.add(maxTime, this.offset));
                return;
            }
            time = maxTime;
        }
        if (Fx.greater(minStep, time)) {
            time = minStep;
        }
        int lastX = Fx.value(posX);
        int lastZ = Fx.value(posZ);
        int lastOtherX = Fx.value(otherX);
        int lastOtherZ = Fx.value(otherZ);
        Fx.value(distanceSq);
        int direction = 0;
        // Bracketing search on a grid of minStep. direction 0 is the first probe, 1 walks forward
        // in time, -1 walks back. Forward probes stop at maxTime and backward probes stop at zero,
        // so the loop always ends.
        while (true) {
            int nextX = Fx.value(Fx.add(Fx.mul(time, 16, velX), posX));
            int nextZ = Fx.value(Fx.add(Fx.mul(time, 16, velZ), posZ));
            int nextOtherX = Fx.value(Fx.add(Fx.mul(time, 16, otherVelX), otherX));
            int nextOtherZ = Fx.value(Fx.add(Fx.mul(time, 16, otherVelZ), otherZ));
            int squareDx = Fx.square(16, Fx.diff(nextX, nextOtherX));
            int gapSq = Fx.value(Fx.add(Fx.square(16, Fx.diff(nextZ, nextOtherZ)), squareDx));
            // If the first probe is already inside the contact threshold, step back. If it sits
            // exactly on the threshold, report it now. Otherwise step forward.
            if (direction == 0) {
                if (Fx.greater(threshold, gapSq)) {
                    direction = -1;
                    time = Fx.diff(minStep, time);
                    if (Fx.isNegative(time)) {
                        time = Fx.zero();
                    }
                } else {
                    if (!Fx.less(threshold, gapSq)) {
                        // The contact normal is second minus first, normalised through the
                        // reciprocal of its length.
                        int dx = Fx.diff(nextX, nextOtherX);
                        int dz = Fx.diff(nextZ, nextOtherZ);
                        int squareX2 = Fx.square(16, dx);
                        int inverse = Fx.value(Fx.reciprocal(16, fastSqrt(Fx.add(Fx.square(16, dz), squareX2))));
                        this.tracker.add(time, first, second, Fx.mul(inverse, 16, dx), Fx.zero(), Fx.mul(inverse, 16, dz));
                        return;
                    }
                    direction = 1;
                    time = Fx.add(minStep, time);
                    if (Fx.less(maxTime, time)) {
                        time = maxTime;
                    }
                }
            } else if (direction == 1) {
                if (Fx.greaterOrEqual(threshold, gapSq)) {
                    int dx = Fx.diff(lastX, lastOtherX);
                    int dz = Fx.diff(lastZ, lastOtherZ);
                    int squareX2 = Fx.square(16, dx);
                    int inverse = Fx.value(Fx.reciprocal(16, fastSqrt(Fx.add(Fx.square(16, dz), squareX2))));
                    this.tracker.add(Fx.diff(minStep, time), first, second, Fx.mul(inverse, 16, dx), Fx.zero(), Fx.mul(inverse, 16, dz));
                    return;
                }
                // Reaching maxTime without contact means no event this frame, so the pair is
                // rechecked at the frame end.
                if (!Fx.greater(maxTime, time)) {
                    store(first.id, second.id, Fx.add(this.step, this.offset));
                    return;
                }
                time = Fx.add(minStep, time);
                if (Fx.less(maxTime, time)) {
                    time = maxTime;
                }
            } else {
                if (Fx.lessOrEqual(threshold, gapSq) || Fx.equal(Fx.zero(), time)) {
                    int dx = Fx.diff(nextX, nextOtherX);
                    int dz = Fx.diff(nextZ, nextOtherZ);
                    int squareX2 = Fx.square(16, dx);
                    int inverse = Fx.value(Fx.reciprocal(16, fastSqrt(Fx.add(Fx.square(16, dz), squareX2))));
                    this.tracker.add(time, first, second, Fx.mul(inverse, 16, dx), Fx.zero(), Fx.mul(inverse, 16, dz));
                    return;
                }
                time = Fx.diff(minStep, time);
                if (Fx.isNegative(time)) {
                    time = Fx.zero();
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
        Fx.mark();
        Fx.mark();
        Fx.mark();
        int normalX = session.normal.x;
        int normalY = session.normal.y;
        int normalZ = session.normal.z;
        Edge state = session.state;
        Actor actor;
        if (state.isEmpty()) {
            actor = (Actor) state;
        } else {
            actor = null;
        }
        Actor body = actor;
        Actor handler = session.handler;
        this.work.setIdentity(16);
        int statePosX = Fx.value(state.posX);
        int statePosY = Fx.value(state.posY);
        int statePosZ = Fx.value(state.posZ);
        int handlerPosX = Fx.value(handler.posX);
        int handlerPosY = Fx.value(handler.posY);
        int handlerPosZ = Fx.value(handler.posZ);
        int reachX = Fx.value(Fx.mul(Actor.radius(), 16, normalX));
        int reachY = Fx.value(Fx.mul(Actor.radius(), 16, normalY));
        int reachZ = Fx.value(Fx.mul(Actor.radius(), 16, normalZ));
        Fx.mark();
        Fx.mark();
        Fx.mark();
        int contactX;
        int contactY;
        int contactZ;
        // For a piece pair the contact point is radius along the normal from the state piece.
        // Otherwise it is radius back from the handler.
        if (actor != null) {
            contactX = Fx.add(reachX, statePosX);
            contactY = Fx.add(reachY, statePosY);
            contactZ = Fx.add(reachZ, statePosZ);
        } else {
            contactX = Fx.diff(reachX, handlerPosX);
            contactY = Fx.diff(reachY, handlerPosY);
            contactZ = Fx.diff(reachZ, handlerPosZ);
        }
        int armAX = Fx.value(Fx.diff(statePosX, contactX));
        int armAY = Fx.value(Fx.diff(statePosY, contactY));
        int armAZ = Fx.value(Fx.diff(statePosZ, contactZ));
        int armBX = Fx.value(Fx.diff(handlerPosX, contactX));
        int armBY = Fx.value(Fx.diff(handlerPosY, contactY));
        int armBZ = Fx.value(Fx.diff(handlerPosZ, contactZ));
        this.work.m00 = session.normal.x;
        this.work.m01 = session.normal.y;
        this.work.m02 = session.normal.z;
        int stateVelX = Fx.value(state.velX);
        int stateVelY = Fx.value(state.velY);
        int stateVelZ = Fx.value(state.velZ);
        int handlerVelX = Fx.value(handler.velX);
        int handlerVelY = Fx.value(handler.velY);
        int handlerVelZ = Fx.value(handler.velZ);
        int stateSpinX = Fx.value(state.angVelX);
        int stateSpinY = Fx.value(state.angVelY);
        int stateSpinZ = Fx.value(state.angVelZ);
        int handlerSpinX = Fx.value(handler.angVelX);
        int handlerSpinY = Fx.value(handler.angVelY);
        int handlerSpinZ = Fx.value(handler.angVelZ);
        // Surface velocity at the contact is linear velocity plus spin crossed with the arm from
        // contact to centre.
        int termA = Fx.mul(armAZ, 16, stateSpinY);
        int spinVelAX = Fx.value(Fx.diff(Fx.mul(armAY, 16, stateSpinZ), termA));
        int termB = Fx.mul(armAX, 16, stateSpinZ);
        int spinVelAY = Fx.value(Fx.diff(Fx.mul(armAZ, 16, stateSpinX), termB));
        int termC = Fx.mul(armAY, 16, stateSpinX);
        int spinVelAZ = Fx.value(Fx.diff(Fx.mul(armAX, 16, stateSpinY), termC));
        int termD = Fx.mul(armBZ, 16, handlerSpinY);
        int spinVelBX = Fx.value(Fx.diff(Fx.mul(armBY, 16, handlerSpinZ), termD));
        int termE = Fx.mul(armBX, 16, handlerSpinZ);
        int spinVelBY = Fx.value(Fx.diff(Fx.mul(armBZ, 16, handlerSpinX), termE));
        int termF = Fx.mul(armBY, 16, handlerSpinX);
        int spinVelBZ = Fx.value(Fx.diff(Fx.mul(armBX, 16, handlerSpinY), termF));
        int surfaceAX = Fx.value(Fx.add(spinVelAX, stateVelX));
        int surfaceAY = Fx.value(Fx.add(spinVelAY, stateVelY));
        int surfaceAZ = Fx.value(Fx.add(spinVelAZ, stateVelZ));
        int surfaceBX = Fx.value(Fx.add(spinVelBX, handlerVelX));
        int surfaceBY = Fx.value(Fx.add(spinVelBY, handlerVelY));
        int surfaceBZ = Fx.value(Fx.add(spinVelBZ, handlerVelZ));
        int slideX = Fx.value(Fx.diff(surfaceBX, surfaceAX));
        int slideY = Fx.value(Fx.diff(surfaceBY, surfaceAY));
        int slideZ = Fx.value(Fx.diff(surfaceBZ, surfaceAZ));
        int relVelX = Fx.value(Fx.diff(handlerVelX, stateVelX));
        int relVelY = Fx.value(Fx.diff(handlerVelY, stateVelY));
        int relVelZ = Fx.value(Fx.diff(handlerVelZ, stateVelZ));
        int partX = Fx.mul(normalX, 16, relVelX);
        int partXY = Fx.add(Fx.mul(normalY, 16, relVelY), partX);
        int normalSpeed = Fx.value(Fx.add(Fx.mul(normalZ, 16, relVelZ), partXY));
        int normalPartX = Fx.value(Fx.mul(normalSpeed, 16, normalX));
        int normalPartY = Fx.value(Fx.mul(normalSpeed, 16, normalY));
        int normalPartZ = Fx.value(Fx.mul(normalSpeed, 16, normalZ));
        int tangentX = Fx.value(Fx.diff(normalPartX, slideX));
        int tangentY = Fx.value(Fx.diff(normalPartY, slideY));
        int tangentZ = Fx.value(Fx.diff(normalPartZ, slideZ));
        int squareTX = Fx.square(16, tangentX);
        int squareTXY = Fx.add(Fx.square(16, tangentY), squareTX);
        int tangentLength = Fx.value(Fx.sqrt(16, Fx.add(Fx.square(16, tangentZ), squareTXY)));
        // With almost no sliding, the tangent direction is undefined, so any vector perpendicular
        // to the normal is used instead.
        if (Fx.greater(Fx.epsilon(), tangentLength)) {
            Vector3 normal = new Vector3();
            normal.x = normalX;
            normal.y = normalY;
            normal.z = normalZ;
            normal.perpendicularTo(this.fallbackTangent, 16);
            this.work.m10 = this.fallbackTangent.x;
            this.work.m11 = this.fallbackTangent.y;
            this.work.m12 = this.fallbackTangent.z;
        } else {
            this.work.m10 = Fx.div(tangentLength, 16, tangentX);
            this.work.m11 = Fx.div(tangentLength, 16, tangentY);
            this.work.m12 = Fx.div(tangentLength, 16, tangentZ);
        }
        int crossA = Fx.mul(this.work.m12, 16, normalY);
        this.work.m20 = Fx.diff(Fx.mul(this.work.m11, 16, normalZ), crossA);
        int crossB = Fx.mul(this.work.m10, 16, normalZ);
        this.work.m21 = Fx.diff(Fx.mul(this.work.m12, 16, normalX), crossB);
        int crossC = Fx.mul(this.work.m11, 16, normalX);
        this.work.m22 = Fx.diff(Fx.mul(this.work.m10, 16, normalY), crossC);
        this.work.transform(this.armA, armAX, armAY, armAZ, 16);
        this.work.transform(this.armB, armBX, armBY, armBZ, 16);
        int restitution = Fx.value(pickCost(session.state, session.handler));
        int friction = Fx.value(selectWeight(session.state));
        int massA;
        if (body == null) {
            massA = Fx.zero();
        } else {
            massA = Actor.invMass();
        }
        int invMassA = Fx.value(massA);
        int invMassB = Fx.value(Actor.invMass());
        int inertiaA;
        if (body == null) {
            inertiaA = Fx.zero();
        } else {
            inertiaA = Actor.invInertia();
        }
        int invInertiaA = Fx.value(inertiaA);
        int invInertiaB = Fx.value(Actor.invInertia());
        Fx.value(Fx.zero());
        Fx.value(Fx.zero());
        int armASqX = Fx.value(Fx.square(16, this.armA.x));
        int armASqY = Fx.value(Fx.square(16, this.armA.y));
        int armASqZ = Fx.value(Fx.square(16, this.armA.z));
        int armBSqX = Fx.value(Fx.square(16, this.armB.x));
        int armBSqY = Fx.value(Fx.square(16, this.armB.y));
        int armBSqZ = Fx.value(Fx.square(16, this.armB.z));
        int massSum = Fx.add(invMassB, invMassA);
        int partMassA = Fx.add(Fx.mul(Fx.add(armASqY, armASqX), 16, invInertiaA), massSum);
        int normalMass = Fx.value(Fx.add(Fx.mul(Fx.add(armBSqY, armBSqX), 16, invInertiaB), partMassA));
        int massSum2 = Fx.add(invMassB, invMassA);
        int partMassB = Fx.add(Fx.mul(Fx.add(armASqZ, armASqY), 16, invInertiaA), massSum2);
        int tangentMass = Fx.value(Fx.add(Fx.mul(Fx.add(armBSqZ, armBSqY), 16, invInertiaB), partMassB));
        // targetSpeed is the smaller of the restitution bounce and -defaultWeight(), so every
        // resolved contact leaves with at least that separation speed.
        int bounce = Fx.value(Fx.mul(Fx.negate(restitution), 16, normalSpeed));
        int targetSpeed = bounce;
        int floor = Fx.value(Fx.negate(defaultWeight()));
        if (Fx.less(floor, bounce)) {
            targetSpeed = floor;
        }
        // Normal impulse drives the normal relative speed to targetSpeed: (targetSpeed -
        // normalSpeed) / normalMass.
        int normalImpulse = Fx.div(normalMass, 16, Fx.value(Fx.diff(normalSpeed, targetSpeed)));
        int frictionImpulse = Fx.mul(friction, 16, normalImpulse);
        // The friction term keeps the larger of friction times the normal impulse and the impulse
        // that would cancel the whole sliding speed.
        int slideImpulse = Fx.value(Fx.div(tangentMass, 16, Fx.negate(tangentLength)));
        if (Fx.greater(slideImpulse, frictionImpulse)) {
            frictionImpulse = slideImpulse;
        }
        int impulseX = Fx.value(frictionImpulse);
        int impulseY = Fx.value(Fx.zero());
        int impulseZ = Fx.value(normalImpulse);
        int negImpulseX = Fx.value(Fx.negate(impulseX));
        int negImpulseY = Fx.value(Fx.negate(impulseY));
        int negImpulseZ = Fx.value(Fx.negate(impulseZ));
        // The basis rows are normal, tangent and their cross product. Its transpose maps the
        // contact-frame impulse back to world axes.
        this.work.transposeTo(this.workB);
        this.workB.transform(this.impulse, impulseX, impulseY, impulseZ, 16);
        // body is null for wall and hole contacts. The static side then has zero inverse mass and
        // inertia and only the handler receives the opposite impulse.
        if (body != null) {
            this.velocityDelta.x = Fx.mul(invMassA, 16, this.impulse.x);
            this.velocityDelta.y = Fx.mul(invMassA, 16, this.impulse.y);
            this.velocityDelta.z = Fx.mul(invMassA, 16, this.impulse.z);
            int torqueTermA = Fx.mul(impulseZ, 16, this.armA.y);
            int torqueX = Fx.value(Fx.diff(Fx.mul(impulseY, 16, this.armA.z), torqueTermA));
            int torqueTermB = Fx.mul(impulseX, 16, this.armA.z);
            int torqueY = Fx.value(Fx.diff(Fx.mul(impulseZ, 16, this.armA.x), torqueTermB));
            int torqueTermC = Fx.mul(impulseY, 16, this.armA.x);
            int torqueZ = Fx.value(Fx.diff(Fx.mul(impulseX, 16, this.armA.y), torqueTermC));
            int spinX = Fx.value(Fx.mul(invInertiaA, 16, torqueX));
            int spinY = Fx.value(Fx.mul(invInertiaA, 16, torqueY));
            int spinZ = Fx.value(Fx.mul(invInertiaA, 16, torqueZ));
            this.workB.transform(this.angularDelta, spinX, spinY, spinZ, 16);
            applyImpulse(body);
        }
        this.velocityDelta.x = Fx.mul(invMassB, 16, Fx.negate(this.impulse.x));
        this.velocityDelta.y = Fx.mul(invMassB, 16, Fx.negate(this.impulse.y));
        this.velocityDelta.z = Fx.mul(invMassB, 16, Fx.negate(this.impulse.z));
        int torqueTermA = Fx.mul(negImpulseZ, 16, this.armB.y);
        int torqueX = Fx.value(Fx.diff(Fx.mul(negImpulseY, 16, this.armB.z), torqueTermA));
        int torqueTermB = Fx.mul(negImpulseX, 16, this.armB.z);
        int torqueY = Fx.value(Fx.diff(Fx.mul(negImpulseZ, 16, this.armB.x), torqueTermB));
        int torqueTermC = Fx.mul(negImpulseY, 16, this.armB.x);
        int torqueZ = Fx.value(Fx.diff(Fx.mul(negImpulseX, 16, this.armB.y), torqueTermC));
        int spinX = Fx.value(Fx.mul(invInertiaB, 16, torqueX));
        int spinY = Fx.value(Fx.mul(invInertiaB, 16, torqueY));
        int spinZ = Fx.value(Fx.mul(invInertiaB, 16, torqueZ));
        this.workB.transform(this.angularDelta, spinX, spinY, spinZ, 16);
        applyImpulse(handler);
    }

    /**
     * The vertical velocity change is dropped except for depth-0 pieces while lifting is allowed.
     * Spin is always applied.
     */
    private void applyImpulse(Actor actor) {
        if (actor.getDepth() != 0 || !Actor.allowsLift()) {
            this.velocityDelta.y = Fx.zero();
        }
        actor.addVelocity(this.velocityDelta.x, this.velocityDelta.y, this.velocityDelta.z);
        actor.addAngularVelocity(this.angularDelta.x, this.angularDelta.y, this.angularDelta.z);
    }

    public Solver(GameState host) {
        this.tableA = Fx.newTable(256);
        this.tableB = Fx.newTable(256);
        this.host = host;
        this.step = Fx.value(Fx.zero());
        // Solving stays off until setEdge clears busy.
        this.busy = true;
        this.tracker = new SlotQueue();
        this.offset = Fx.mark();
        this.work = new Matrix3();
        this.workB = new Matrix3();
        this.armA = new Vector3();
        this.armB = new Vector3();
        this.impulse = new Vector3();
        this.velocityDelta = new Vector3();
        this.angularDelta = new Vector3();
        this.fallbackTangent = new Vector3();
        this.work.setIdentity(16);
        this.workB.setIdentity(16);
        // One triangular row per possible piece id; row i has i + 1 cells, so ids must stay below
        // the board capacity. All cells start at minus one, so the first sweep predicts every
        // pair.
        this.size = this.host.stateView.capacity;
        this.matrix = new int[this.size][];
        for (int i = 0; i < this.size; i++) {
            this.matrix[i] = new int[i + 1];
            for (int col = 0; col < i + 1; col++) {
                this.matrix[i][col] = Fx.negate(Fx.one(16));
            }
        }
        // square root tables for the ranges below a quarter and below one
        int stepA = Fx.raw(64);
        int stepB = Fx.raw(256);
        int valueA = Fx.value(Fx.zero());
        int valueB = Fx.value(Fx.zero());
        for (int i = 0; i < 256; i++) {
            this.tableA[i] = Fx.sqrt(16, valueA);
            this.tableB[i] = Fx.sqrt(16, valueB);
            valueA = Fx.add(stepA, valueA);
            valueB = Fx.add(stepB, valueB);
        }
        this.scheduler = new FrameBuffer(this.host.stateView);
    }

    /**
     * mixBits gives the handler's velocity minus the state's, dotted with the session normal. A
     * negative result means the two are still moving together.
     */
    private boolean isRedundant(Session session) {
        Edge state = session.state;
        Edge handler = session.handler;
        int velX = Fx.value(state.velX);
        int velY = Fx.value(state.velY);
        int velZ = Fx.value(state.velZ);
        int otherVelX = Fx.value(handler.velX);
        int otherVelY = Fx.value(handler.velY);
        int otherVelZ = Fx.value(handler.velZ);
        Fx.mark();
        Fx.mark();
        Fx.mark();
        return Fx.isNegative(Fx.value(mixBits(velX, velY, velZ, otherVelX, otherVelY, otherVelZ, session.normal.x, session.normal.y, session.normal.z)));
    }

    private void activateAll() {
        for (int i = 0; i < this.host.stateView.pieceCount; i++) {
            Actor piece = this.host.stateView.getPiece(i);
            if (!piece.isStatic()) {
                piece.wake();
                piece.changed = true;
                piece.active = true;
            }
        }
    }

    /**
     * Mode 2 always allows. Otherwise it refuses only a depth-8 piece on stage 0 or 1, or a
     * depth-9 piece on stage 2, while a piece of another depth is active.
     */
    private boolean isAllowed(Actor actor) {
        if (GameState.gameMode() == 2) {
            return true;
        }
        if ((GameState.stageType() != 0 && GameState.stageType() != 1 || actor.getDepth() != 8 || !hasOtherActive(8)) && (GameState.stageType() != 2 || actor.getDepth() != 9 || !hasOtherActive(9))) {
            return true;
        }
        return false;
    }

    /**
     * Depth 0 is never blocked and mode 2 always blocks. A depth-9 piece on stage 2 passes when
     * the sprites are disabled or unlocked, and a depth-8 piece on stage 0 or 1 passes in phase 2.
     */
    private boolean isBlocked(Actor actor) {
        if (actor.getDepth() == 0) {
            return false;
        }
        if (GameState.gameMode() == 2) {
            return true;
        }
        if (GameState.stageType() == 2 && actor.getDepth() == 9) {
            SpriteSet sprites = this.host.spriteSet;
            if (!sprites.enabled || sprites.isUnlocked(0)) {
                return false;
            }
        } else if ((GameState.stageType() == 0 || GameState.stageType() == 1) && actor.getDepth() == 8 && this.host.spriteSet.phase == 2) {
            return false;
        }
        return true;
    }

    private boolean hasOtherActive(int depth) {
        Board board = this.host.stateView;
        for (int i = board.pieceCount - 1; i >= 0; i--) {
            Actor piece = board.getPiece(i);
            if (piece.getDepth() != depth && piece.isActive()) {
                return true;
            }
        }
        return false;
    }
}

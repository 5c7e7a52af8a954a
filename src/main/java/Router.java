// Schedules and resolves contacts between the bodies of a {@link GameState}'s board.
public final class Router {
    /**
     * 256-entry table read by the first branch of lookupTable. The constructor overwrites every
     * random entry with sqrtFixed of an argument that grows by delta per entry. Any index outside
     * 0 to 255 throws ArrayIndexOutOfBoundsException.
     */
    public int[] weightLow;
    /**
     * Companion table for the second branch of lookupTable. It is filled by the same loop as
     * weightLow, but its argument grows by residual instead of delta.
     */
    public int[] weightHigh;

    /**
     * Supplies the board whose bodies, walls and segments are routed. It also receives the
     * recordPair, recordSlot, recordValue and applyInput calls made while contacts are committed.
     */
    public GameState session;

    // Current time within the step; reset once it reaches the step limit.
    public int phase;

    /**
     * Cleared by setTarget and by processOpen for every dirty solid body it handles. solveSteps
     * sets it back to true at the start of each iteration, so the loop continues only while a step
     * clears it again; hasWork needs it false.
     */
    public boolean running;

    // A queued contact is still valid while its bodies are moving towards each other.
    private boolean isValidCandidate(Profile profile) {
        // Only the extents of store and owner are read here, not their origins. Validity therefore
        // depends on their relative extents weighed against the contact normal.
        Footprint store = profile.store;
        Footprint owner = profile.owner;
        int storeX = FixedMath.normalizeValue(store.extentX);
        int storeY = FixedMath.normalizeValue(store.extentY);
        int ownerX = FixedMath.normalizeValue(owner.extentX);
        int ownerY = FixedMath.normalizeValue(owner.extentY);
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        // interpolate takes the per-axis differences of store and owner extents and weights the x
        // difference by records.x and the y difference by records.z. A negative weighted sum keeps
        // the candidate valid.
        return FixedMath.isNegative(FixedMath.normalizeValue(interpolate(storeX,
                                                                         storeY,
                                                                         ownerX,
                                                                         ownerY,
                                                                         profile.records.x,
                                                                         profile.records.z)));
    }

    /**
     * Pending contacts added by applyEdge, evaluateMove and mergePair. commitBatch consumes them
     * from the front and reads first().createdAt as the batch time; reset empties it.
     */
    public CollisionList queue;
    /**
     * Accumulated time base. It advances by phase when a step ends with an empty queue, and by the
     * batch limit in commitBatch. Cost cells store times as phase or hitTime plus epoch, so the
     * stored values stay comparable across steps.
     */
    public int epoch;

    /**
     * Scratch array that queue.collectHits fills with the current batch. commitBatch reads only
     * the first count entries, and the array holds at most twenty profiles.
     */
    public Profile[] candidates = new Profile[20];

    /**
     * Contact basis built by routeCandidate. Row 0 is the records vector, row 1 is the tangent or
     * the normalized normal direction, and row 2 holds a cross term. transform maps body offsets
     * into contact space.
     */
    public ShadeTable bufferA;
    /**
     * Receives the transpose of bufferA, so routeCandidate can map the contact-space impulse back
     * onto world axes.
     */
    public ShadeTable bufferB;

    /**
     * Output of bufferA.transform for the store's offset from the contact point. Only its x and z
     * are read, to weight the normal and tangent masses.
     */
    public Vec3 tempList;
    /**
     * Same role as tempList, for the owner's offset from the contact point.
     */
    public Vec3 openList;
    /**
     * World-space impulse produced by bufferB.transform. Its x and z scale the moves applied to
     * store and owner.
     */
    public Vec3 closedList;
    /**
     * Shared move vector handed to placeAtScratch. routeCandidate rewrites it for the owner right
     * after using it for the store, so each placeAtScratch call must come before the next write.
     */
    public Vec3 scratch;
    /**
     * Receives the normalized normal direction when routeCandidate uses it as the second basis
     * row.
     */
    public Vec3 pending;

    // Lower-triangular table: row v has v + 1 entries and costTable[row][col]
    // holds the pending contact time between bodies row and col.
    public int[][] costTable = null;
    /**
     * Body count taken from board.count at construction. It fixes how many rows costTable has and
     * bounds the loops in clearRow and initCells. A later change to board.count does not resize
     * the table.
     */
    public int size;

    /**
     * Built from the board as the last step of the constructor. Its count drives the budget checks
     * in solveSteps and withinBudget, and isNearlyFull gates hasWork. advance is called once per
     * completed step.
     */
    public RingBuffer scheduler;

    /**
     * Compares value against cell [row][col] with isLess. finishNode and propagateFlags pass phase
     * + epoch and re-time the pair only when this returns true. The column must not exceed the
     * row, because row r holds just r + 1 cells; a larger column throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean isSet(int col, int row, int value) {
        return FixedMath.isLess(value, costTable[row][col]);
    }

    /**
     * Writes a time into the triangular table, with the same column-not-above-row rule as isSet.
     * Callers write zero for a queued contact, a time plus epoch, or maxValue.
     */
    private void setCell(int col, int row, int value) {
        costTable[row][col] = value;
    }

    /**
     * Bounce factor for routeCandidate, picked by whether the store footprint is solid. It
     * multiplies the negated normal speed.
     */
    private static int chooseMaskA(Footprint fp) {
        return fp.isSolid() ? FixedMath.toRaw(64225) : FixedMath.toRaw(52429);
    }

    /**
     * Friction factor for routeCandidate, also picked by whether the store is solid. It multiplies
     * the normal impulse.
     */
    private static int chooseMaskB(Footprint fp) {
        return fp.isSolid() ? FixedMath.toRaw(655) : FixedMath.toRaw(13107);
    }

    /**
     * Source of the bounce floor. routeCandidate negates it and uses it in place of the bounce
     * when isGreater(minBounce, bounce) holds.
     */
    private static int fixedSeed() {
        return FixedMath.toRaw(1966);
    }

    // Table lookups for small values, direct evaluation otherwise.
    private int lookupTable(int value) {
        FixedMath.emptyValue();
        // Three ranges are tested in order. The first threshold reads weightLow, with an index
        // from scaleLeft(10) and then shiftRight(16); the second reads weightHigh with
        // scaleLeft(8); anything else falls through to logApprox. A value that passes the first
        // test never reaches the second, and each computed index must land in 0 to 255.
        if (FixedMath.isLess(FixedMath.quarter(16), value)) {
            int index = FixedMath.shiftRight(16, FixedMath.scaleLeft(10, value));
            return weightLow[index];
        }
        if (FixedMath.isLess(FixedMath.powerOfTwo(16), value)) {
            int index = FixedMath.shiftRight(16, FixedMath.scaleLeft(8, value));
            return weightHigh[index];
        }
        return FixedMath.logApprox(16, value);
    }

    /**
     * Commits a contact between two bodies. The homogeneous flag is derived from the other body's
     * stepY. recordPair receives both bodies and the epoch column before either is committed, so
     * it sees their state from before commit.
     */
    private void relaxPair(PhysicsBody node, PhysicsBody other, int column) {
        int hits = other.stepY;
        boolean homogeneous = FixedMath.isAtLeast(FixedMath.toRaw(98304), hits);
        session.recordPair(node, other, homogeneous, column);
        node.commit();
        other.commit();
    }

    /**
     * The order of steps matters. session must be set before size is read from its board, and
     * scheduler is created last from that same board. The two weight tables start as random ints,
     * and the loop below overwrites all 256 entries of each.
     */
    public Router(GameState session) {
        weightLow = FixedMath.randomInts(256);
        weightHigh = FixedMath.randomInts(256);
        this.session = session;
        phase = FixedMath.normalizeValue(FixedMath.zero());
        running = true;
        queue = new CollisionList();
        epoch = FixedMath.emptyValue();
        bufferA = new ShadeTable();
        bufferB = new ShadeTable();
        tempList = new Vec3();
        openList = new Vec3();
        closedList = new Vec3();
        scratch = new Vec3();
        pending = new Vec3();
        bufferA.load(16);
        bufferB.load(16);
        size = this.session.board.count;
        // One row per body, and row r gets r + 1 cells. For example, size 3 gives rows of 1, 2 and
        // 3 cells, six cells in all.
        costTable = new int[size][];
        for (int row = 0; row < size; row++) {
            costTable[row] = new int[row + 1];
            for (int col = 0; col < row + 1; col++) {
                // Every cell starts at the negated powerOfTwo(16) value, which is also the value
                // clearRow writes back.
                costTable[row][col] = FixedMath.negate(FixedMath.powerOfTwo(16));
            }
        }
        int delta = FixedMath.toRaw(64);
        int residual = FixedMath.toRaw(256);
        int x = FixedMath.normalizeValue(FixedMath.zero());
        int prevY = FixedMath.normalizeValue(FixedMath.zero());
        // Entry i takes sqrtFixed of x, or prevY, before that iteration's add. Entry 0 is
        // therefore the root of zero, and each later entry moves its argument on by delta for
        // weightLow or by residual for weightHigh.
        for (int i = 0; i < 256; i++) {
            weightLow[i] = FixedMath.sqrtFixed(16, x);
            weightHigh[i] = FixedMath.sqrtFixed(16, prevY);
            x = FixedMath.add(delta, x);
            prevY = FixedMath.add(residual, prevY);
        }
        scheduler = new RingBuffer(this.session.board);
    }

    /**
     * Returns the router to a fresh start. Setting running true keeps hasWork false until
     * setTarget clears it. Queued contacts are dropped, the cost table is refilled, and the cells
     * at indices 0 to 15 are zeroed and unflagged before the scheduler is reset.
     */
    public final void reset() {
        running = true;
        epoch = FixedMath.zero();
        queue.removeFirstN(queue.count);
        initCells();
        for (int i = 0; i < 16; i++) {
            PhysicsBody node = session.board.getCell(i);
            node.setPosition(FixedMath.zero(), FixedMath.zero());
            node.dirty = false;
            node.hasHit = false;
        }
        scheduler.reset();
    }

    /**
     * Requires a non-empty queue, because first() is read immediately; solveSteps checks isEmpty
     * before calling. Under a single isGreater(zero, limit) test, the front contact's createdAt
     * moves the solid active bodies, advances epoch, reduces phase and applies the mask to the
     * remaining queue.
     */
    private void commitBatch() {
        int limit = FixedMath.normalizeValue(queue.first().createdAt);
        if (FixedMath.isGreater(FixedMath.zero(), limit)) {
            for (int i = 0; i < session.board.activeCount; i++) {
                PhysicsBody node = session.board.getCell(i);
                if (node.isSolid2()) {
                    node.applyOffset(limit);
                }
            }
        }

        // Route the first valid candidate, then rescan until none is left.
        int count = queue.collectHits(candidates);
        // Routing moves bodies, which can change which candidates pass isValidCandidate. The loop
        // therefore ends only after a complete pass over all count candidates finds none valid.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int idx = 0; idx < count; idx++) {
                if (isValidCandidate(candidates[idx])) {
                    routeCandidate(candidates[idx]);
                    changed = true;
                    break;
                }
            }

        }
        // The count entries are removed only after routing, so collectHits and removeFirstN must
        // work on the same front of the queue.
        queue.removeFirstN(count);

        if (FixedMath.isGreater(FixedMath.zero(), limit)) {
            epoch = FixedMath.add(limit, epoch);
            phase = FixedMath.subtract(limit, phase);
            queue.applyMask(limit);
        }
        // Each routed contact is then committed. The owner always steps. A solid store also steps,
        // goes through relaxPair and has its row reset; a non-solid store leads to commitNode for
        // the owner alone. The owner's row is reset in both cases.
        for (int idx = 0; idx < count; idx++) {
            Profile profile = candidates[idx];
            Footprint store = profile.store;
            PhysicsBody owner = profile.owner;
            owner.step();
            if (store.isSolid()) {
                // The cast happens only under isSolid, the same test routeCandidate uses before
                // treating a store as a PhysicsBody.
                PhysicsBody node = (PhysicsBody) store;
                node.step();
                relaxPair(node, owner, epoch);
                clearRow(store.width);
            } else {
                commitNode(owner, epoch);
            }

            clearRow(owner.width);
        }
    }

    /**
     * Handles a body that has a target segment. A body that is not airborne first goes through two
     * matches tests that choose between settle and, for a locked body, a push. Next comes a
     * possible detach through the start edge, which returns early. Only if the body stays attached
     * are the mid and end edges re-timed.
     */
    private void finishNode(PhysicsBody node) {
        Segment segment = node.target;
        // sum is the current absolute time. isSet compares it with the stored cells of the mid and
        // end edges.
        int sum = FixedMath.normalizeValue(FixedMath.add(phase, epoch));
        if (!node.isAirborne()) {
            int span = FixedMath.normalizeValue(segment.timeSpan);
            int extra = FixedMath.normalizeValue(segment.extraValue);
            if (node.matches(span,
                             extra,
                             FixedMath.square(16, Segment.getLengthB()))) {
                int lengthB = Segment.getLengthB();
                // This second matches call uses the square of getBias combined with lengthB.
                // Passing it settles the body; failing it leads to a push only when the body is
                // locked.
                if (node.matches(span,
                                 extra,
                                 FixedMath.square(16,
                                                  FixedMath.subtract(PhysicsBody.getBias(),
                                                                     lengthB)))) {
                    node.settle();
                } else if (node.isLocked()) {
                    // The push direction is the body's step offset from the segment scale on each
                    // axis, normalized through sqrtFixed and reciprocalOf. It is then scaled by
                    // sq, so the push length comes from that constant rather than from the
                    // distance d1.
                    int sq = FixedMath.toRaw(4500);
                    int scaleX = segment.scaleX;
                    int dxx = FixedMath.normalizeValue(FixedMath.subtract(node.stepX,
                                                                          scaleX));
                    int scaleY = segment.scaleY;
                    int dyy = FixedMath.normalizeValue(FixedMath.subtract(node.stepY,
                                                                          scaleY));
                    int sq1 = FixedMath.square(16, dxx);
                    int d1 = FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                                                                          FixedMath.add(FixedMath.square(16,
                                                                                                         dyy),
                                                                                        sq1)));
                    int inv = FixedMath.reciprocalOf(16, d1);
                    int moveX = FixedMath.mulShifted(inv, 16, dxx);
                    int moveY = FixedMath.mulShifted(inv, 16, dyy);
                    node.moveTo(FixedMath.mulShifted(sq,
                                                     16,
                                                     moveX),
                                FixedMath.mulShifted(sq,
                                                     16,
                                                     moveY));
                }
            }
        }

        // Leaving the segment through its start edge inside the board limits detaches the body.
        Edge startEdge = segment.startCf;
        Arena board = session.board;
        if (FixedMath.isPositive(FixedMath.normalizeValue(startEdge.transformPoint(node.originX,
                                                                                   node.originY,
                                                                                   false)))
                && FixedMath.isGreater(board.lowerLimit, node.originX)
                && FixedMath.isLess(board.upperLimit, node.originX)
                && FixedMath.isGreater(board.defaultSpeed, node.originY)
                && FixedMath.isLess(board.rightLimit, node.originY)) {
            int extentX = FixedMath.normalizeValue(node.extentX);
            int extentY = FixedMath.normalizeValue(node.extentY);
            int scaleX = FixedMath.normalizeValue(startEdge.scaleX);
            int scaleY = FixedMath.normalizeValue(startEdge.scaleY);
            // b plus the scaleY product is the extent projected on the start edge's scale vector.
            // A negative sum is the same test applyEdge uses before timing an edge.
            int b = FixedMath.mulShifted(scaleX, 16,
                                          extentX);
            if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(scaleY, 16, extentY), b)))) {
                // With target cleared, propagateFlags sends this body through the wall checks on
                // later passes instead of finishNode.
                node.target = null;
                return;
            }
        }

        // Only the mid and end edges are re-timed, and only when isSet accepts their cell against
        // sum. The start edge is never passed to applyEdge here.
        Edge midEdge = segment.midCf;
        if (isSet(node.width, midEdge.index, sum)) {
            applyEdge(midEdge, node);
        }
        Edge endEdge = segment.endCf;
        if (isSet(node.width, endEdge.index, sum)) {
            applyEdge(endEdge, node);
        }
    }

    /**
     * Times one body against one segment edge and stores the result in their cost cell. hitTime
     * stays maxValue unless the projection test below passes. When isLess(phase, hitTime) holds,
     * the hit is queued and the cell is set to zero; otherwise the cell gets phase + epoch,
     * hitTime + epoch or maxValue.
     */
    private void applyEdge(Edge edge, PhysicsBody node) {
        int hitTime = FixedMath.normalizeValue(FixedMath.maxValue());
        int extentX = FixedMath.normalizeValue(node.extentX);
        int extentY = FixedMath.normalizeValue(node.extentY);
        int scaleX = FixedMath.normalizeValue(edge.scaleX);
        int scaleY = FixedMath.normalizeValue(edge.scaleY);
        int b = FixedMath.mulShifted(scaleX, 16,
                                      extentX);

        // Only a body moving against the edge can hit it.
        if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(scaleY, 16, extentY), b)))) {
            int originX = FixedMath.normalizeValue(node.originX);
            int originY = FixedMath.normalizeValue(node.originY);
            // The probe point is the body origin shifted by getBias along the negated edge scale.
            // distance is that point passed through transformPoint with the flag set to true.
            int negX = FixedMath.normalizeValue(FixedMath.negate(scaleX));
            int negY = FixedMath.normalizeValue(FixedMath.negate(scaleY));
            int biasX = FixedMath.normalizeValue(FixedMath.mulShifted(PhysicsBody.getBias(),
                                                                      16,
                                                                      negX));
            int biasY = FixedMath.normalizeValue(FixedMath.mulShifted(PhysicsBody.getBias(),
                                                                      16,
                                                                      negY));
            int pointX = FixedMath.normalizeValue(FixedMath.add(biasX, originX));
            int pointY = FixedMath.normalizeValue(FixedMath.add(biasY, originY));
            int distance = FixedMath.normalizeValue(edge.transformPoint(pointX,
                                                                        pointY,
                                                                        true));
            FixedMath.emptyValue();

            int sqX = FixedMath.square(16, extentX);
            int speed = FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                                                                     FixedMath.add(FixedMath.square(16,
                                                                                                    extentY),
                                                                                   sqX)));
            int time;
            // A zero speed skips the direction and angle step and takes the raw distance as the
            // time.
            if (!FixedMath.isEqual(FixedMath.zero(), speed)) {
                int dirX = FixedMath.normalizeValue(FixedMath.divideShifted(speed,
                                                                            16,
                                                                            extentX));
                int dirY = FixedMath.normalizeValue(FixedMath.divideShifted(speed,
                                                                            16,
                                                                            extentY));
                int b0 = FixedMath.mulShifted(dirX, 16,
                                               negX);
                // angle is the rounded product of the unit direction with the negated scale,
                // offset by halved(16). When it is exactly zero, the sine step is skipped and the
                // time equals the distance.
                int angle = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.normalizeValue(TextUtil.roundValue(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(dirY, 16, negY), b0)))),
                                                                        FixedMath.halved(16)));
                if (FixedMath.isEqual(FixedMath.zero(), angle)) {
                    time = distance;
                } else {
                    time = FixedMath.divideShifted(FixedMath.normalizeValue(FixedMath.sinApprox(16, angle)), 16, distance);
                }
            } else {
                time = distance;
            }

            // A negative time makes hitTime zero. Otherwise the time is converted using speed0,
            // which repeats the speed computation above; a zero speed0 leaves hitTime at maxValue.
            if (FixedMath.isNegative(time)) {
                hitTime = FixedMath.zero();
            } else {
                int sqX0 = FixedMath.square(16, extentX);
                int speed0 = FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                                                                          FixedMath.add(FixedMath.square(16,
                                                                                                         extentY),
                                                                                        sqX0)));
                if (!FixedMath.isEqual(FixedMath.zero(), speed0)) {
                    hitTime = FixedMath.divideShifted(speed0,
                                                      16,
                                                      time);
                }
            }
        }

        FixedMath.emptyValue();
        int value;
        // Branches are tried in order: a queueable hit first, then the isOpen case, then a hitTime
        // that is not maxValue and that canSlide and offsetY do not exclude, and finally maxValue.
        // evaluateMove uses the same three fallback outcomes.
        if (FixedMath.isLess(phase, hitTime)) {
            queue.add(hitTime, edge, node, scaleX, scaleY);
            value = FixedMath.zero();
        } else if (PhysicsBody.isOpen()) {
            value = FixedMath.add(phase, epoch);
        } else if (!FixedMath.isEqual(FixedMath.maxValue(), hitTime)
                && (!node.canSlide() || !FixedMath.isLess(hitTime,
                                                               node.offsetY))) {
            value = FixedMath.add(hitTime, epoch);
        } else {
            value = FixedMath.maxValue();
        }

        setCell(node.width, edge.index, value);
    }

    /**
     * True only while running is false and the scheduler is not nearly full. Both solveSteps and
     * solveFor loop on it.
     */
    private boolean hasWork() {
        return !running && !scheduler.isNearlyFull();
    }

    /**
     * Combines two differences: earlier with value, and later with earlier1. These are weighted by
     * weight0 and weight1 through mulShifted with 16 bits and then added. isValidCandidate passes
     * store x, store y, owner x, owner y, so the differences pair up the x extents and the y
     * extents.
     */
    private static int interpolate(int earlier, int later, int value, int earlier1, int weight0, int weight1) {
        int dx = FixedMath.normalizeValue(FixedMath.subtract(earlier, value));
        int dy = FixedMath.normalizeValue(FixedMath.subtract(later, earlier1));
        int scaledX = FixedMath.mulShifted(weight0, 16, dx);
        return FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(weight1, 16, dy), scaledX));
    }

    /**
     * Reads the shared scratch vector, so the caller must set scratch.x and scratch.z right before
     * calling. Only x and z reach moveTo.
     */
    private void placeAtScratch(PhysicsBody node) {
        node.moveTo(scratch.x, scratch.z);
    }

    /**
     * Places body 0 at the given point, after scaling it when the controller mode is 2, and flags
     * that body dirty and hit. Clearing running lets hasWork become true, provided the scheduler
     * has room, so the next solve call simulates from this placement.
     */
    public final void setTarget(int x, int y) {
        if (session.controller.mode == 2) {
            int scale = FixedMath.toRaw(72090);
            x = FixedMath.mulShifted(scale, 16, x);
            y = FixedMath.mulShifted(scale, 16, y);
        }

        PhysicsBody node = session.board.getCell(0);
        node.setPosition(x, y);
        node.dirty = true;
        node.hasHit = true;
        running = false;
    }

    /**
     * Walks active bodies from last to first and handles only those that are dirty and solid, by
     * state. Locked bodies get applyVelocity. Airborne bodies are recorded and updated, and
     * recordValue fires only if the update leaves them not airborne. Other bodies, when
     * hasCollision is on, get applyForce and abort if their segment check fails. Every handled
     * body clears running.
     */
    private void processOpen() {
        Arena board = session.board;
        for (int i = board.activeCount - 1; i >= 0; i--) {
            PhysicsBody node = board.getCell(i);
            if (node.dirty && node.isSolid2()) {
                if (node.isLocked()) {
                    node.applyVelocity(phase);
                } else if (node.isAirborne()) {
                    session.recordSlot(node);
                    node.updateState();
                    if (!node.isAirborne()) {
                        session.recordValue(node, this.epoch);
                    }

                } else if (PhysicsBody.hasCollision()) {
                    node.applyForce(phase);
                    if (!node.target.checkSegment(node.stepX,
                                                   node.stepY,
                                                   FixedMath.toRaw(7657))) {
                        node.abort();
                    }
                }
                running = false;
            }

        }
    }

    /**
     * Re-times contacts for the current step. Each active body that was hit and is moving is
     * checked against its target segment, or against the four board walls from index 3 down to 0
     * when walls are enabled. Each non-grounded body is then paired with the later non-grounded
     * bodies. mergePair runs only if at least one body of the pair was hit and isSet accepts their
     * cell against sum.
     */
    private void propagateFlags() {
        int sum = FixedMath.normalizeValue(FixedMath.add(phase, epoch));
        Arena board = session.board;
        for (int i = 0; i < board.activeCount; i++) {
            PhysicsBody node = board.getCell(i);
            int nodeIndex = node.width;
            boolean hitFlag = node.hasHit;
            if (hitFlag && node.isMoving()) {
                if (node.target != null) {
                    finishNode(node);
                } else if (!PhysicsBody.wallsDisabled()) {
                    for (int i1 = 3; i1 >= 0; i1--) {
                        Wall wall = board.getSegment(i1);
                        if (isSet(nodeIndex, wall.index, sum)) {
                            evaluateMove(wall, node);
                        }
                    }

                }
            }
            if (!node.isGrounded()) {
                // Only partners with a higher index are visited, so each unordered pair is
                // examined once per call. hitFlag was captured before node.hasHit is cleared
                // below, and later bodies still hold their own flags at this point.
                for (int i1 = board.activeCount - 1; i1 > i; i1--) {
                    int b1 = i1;
                    PhysicsBody other = board.getCell(b1);
                    if (other.isGrounded()) {
                        continue;
                    }
                    if (!hitFlag && !other.hasHit) {
                        continue;
                    }

                    if (!isSet(nodeIndex,
                                other.width,
                                sum)) {
                        continue;
                    }

                    mergePair(node, other);
                }

                // The flag is cleared only for bodies that are not grounded; a grounded body keeps
                // its hasHit.
                node.hasHit = false;
            }

        }
    }

    /**
     * Runs steps while work remains and the budget allows. Each iteration handles open bodies and
     * re-times contacts. It then either commits the front batch or, when the queue is empty, folds
     * phase into epoch and zeroes phase. If phase meets the step threshold afterwards, bodies are
     * reset and the scheduler advances.
     */
    public final void solveSteps(int budget) {
        int startTime = GameApp.getTimeMillis();
        int queued = scheduler.getCount();
        // limit caps how many scheduler entries one call may add. Budget 100 gives 100 / 32 + 1 =
        // 4, and budget 0 still allows 1.
        int limit = budget / 32 + 1;
        while (hasWork() && withinBudget(startTime, queued, limit)) {
            running = true;
            int currentPhase = this.phase;
            // When isAtMost(toRaw(66), phase) holds, phase is replaced by a fixed value before the
            // step runs. toRaw(66) is the same value mergePair uses as stepSize.
            if (FixedMath.isAtMost(FixedMath.toRaw(66), currentPhase)) {
                this.phase = FixedMath.toRaw(2097);
            }

            processOpen();
            propagateFlags();
            if (!queue.isEmpty()) {
                commitBatch();
            } else {
                epoch = FixedMath.add(this.phase, epoch);
                this.phase = FixedMath.zero();
            }

            int phaseNow = this.phase;
            if (FixedMath.isAtMost(FixedMath.toRaw(66), phaseNow)) {
                resetNodes();
                scheduler.advance();
            }

        }
    }

    /**
     * Never stops while the scheduler holds fewer than ten entries. After that, it stops once 25
     * ms have passed since startTime or once the count has grown by limit. For example, queued 12,
     * limit 4 and count 16 give 16 - 12 = 4, so it returns false even if no time has passed.
     */
    private boolean withinBudget(int startTime, int queued, int limit) {
        int count = scheduler.getCount();
        if (count >= 10
                && (GameApp.getTimeMillis() - startTime >= 25 || count - queued >= limit)) {
            return false;
        }

        return true;
    }

    /**
     * Refills the triangular table row by row over every cell. reset calls it right after emptying
     * the queue, so cells from dropped contacts do not keep their old times.
     */
    private void initCells() {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < i + 1; j++) {
                if (i <= 0 && j != 0) {
                    costTable[i][j] = FixedMath.maxValue();
                } else {
                    costTable[i][j] = FixedMath.negate(FixedMath.powerOfTwo(16));
                }
            }
        }

    }

    /**
     * Times one body against one board wall. mode picks the axis and side: 0 and 2 combine getBias
     * with the x or y origin by subtraction, 1 and 3 by addition. Each case applies only when the
     * matching extent has the required sign, and the wall offset is then taken from that gap. Any
     * other mode, or the wrong sign, keeps hitTime at maxValue.
     */
    private void evaluateMove(Wall wall, PhysicsBody target) {
        int hitTime = FixedMath.normalizeValue(FixedMath.maxValue());
        int originX = FixedMath.normalizeValue(target.originX);
        int originY = FixedMath.normalizeValue(target.originY);
        int extentX = FixedMath.normalizeValue(target.extentX);
        int extentY = FixedMath.normalizeValue(target.extentY);
        // randomTimeA and randomTimeB are called on every invocation, but their values reach
        // queue.add only when a hit is queued.
        int bandK1 = FixedMath.normalizeValue(wall.randomTimeA());
        int bandK2 = FixedMath.normalizeValue(wall.randomTimeB());
        int mode = wall.mode;
        if (mode == 2 && FixedMath.isNegative(extentY)) {
            hitTime = FixedMath.divideShifted(extentY, 16,
                                              FixedMath.subtract(FixedMath.normalizeValue(FixedMath.subtract(PhysicsBody.getBias(), originY)),
                                                                 FixedMath.normalizeValue(wall.offset)));
        } else if (mode == 3 && FixedMath.isGreater(FixedMath.zero(), extentY)) {
            hitTime = FixedMath.divideShifted(extentY, 16,
                                              FixedMath.subtract(FixedMath.normalizeValue(FixedMath.add(PhysicsBody.getBias(), originY)),
                                                                 FixedMath.normalizeValue(wall.offset)));
        } else if (mode == 0 && FixedMath.isNegative(extentX)) {
            hitTime = FixedMath.divideShifted(extentX, 16,
                                              FixedMath.subtract(FixedMath.normalizeValue(FixedMath.subtract(PhysicsBody.getBias(), originX)),
                                                                 FixedMath.normalizeValue(wall.offset)));
        } else if (mode == 1 && FixedMath.isGreater(FixedMath.zero(), extentX)) {
            hitTime = FixedMath.divideShifted(extentX, 16,
                                              FixedMath.subtract(FixedMath.normalizeValue(FixedMath.add(PhysicsBody.getBias(), originX)),
                                                                 FixedMath.normalizeValue(wall.offset)));
        }

        // A queueable hit first tries board.tryContact. If that succeeds, the body goes to
        // finishNode and nothing is queued or stored for the wall. Otherwise the hit is queued and
        // the cell is set to zero, as applyEdge does.
        if (FixedMath.isLess(phase, hitTime)) {
            if (session.board.tryContact(target, wall)) {
                finishNode(target);
                return;
            }
            queue.add(hitTime, wall, target, bandK1, bandK2);
            setCell(target.width, wall.index, FixedMath.zero());
            return;
        }

        FixedMath.emptyValue();
        int value;
        // These are the same fallbacks as in applyEdge. isOpen stores phase + epoch; a hitTime
        // other than maxValue that canSlide and offsetY allow stores hitTime + epoch; anything
        // else stores maxValue.
        if (PhysicsBody.isOpen()) {
            value = FixedMath.add(phase, epoch);
        } else if (!FixedMath.isEqual(FixedMath.maxValue(), hitTime)
                && (!target.canSlide() || !FixedMath.isLess(hitTime,
                                                                 target.offsetY))) {
            value = FixedMath.add(hitTime, epoch);
        } else {
            value = FixedMath.maxValue();
        }

        setCell(target.width, wall.index, value);
    }

    /**
     * Resets every cell that pairs index row with another index: row's own cells below the
     * diagonal, then column row in each later row. With size 4, clearRow(1) writes [1][0], [2][1]
     * and [3][1]; the diagonal cell [1][1] is left as it is.
     */
    private void clearRow(int row) {
        for (int col = 0; col < row; col++) {
            costTable[row][col] = FixedMath.negate(FixedMath.powerOfTwo(16));
        }
        for (int col = row + 1; col < size; col++) {
            costTable[col][row] = FixedMath.negate(FixedMath.powerOfTwo(16));
        }
    }

    /**
     * Predicts when two bodies meet, then queues the contact or stores a time in their cell. The
     * stages run in order: a lookupTable estimate, a separating test, an immediate-contact test,
     * and a stepped probe search. Once the early return for two done bodies is passed, each path
     * after the estimate stage ends in exactly one setCell or queue.add.
     */
    private void mergePair(PhysicsBody node, PhysicsBody other) {
        if (node.isDone() && other.isDone()) {
            return;
        }

        int originX = FixedMath.normalizeValue(node.originX);
        int originY = FixedMath.normalizeValue(node.originY);
        int otherOriginX = FixedMath.normalizeValue(other.originX);
        int otherOriginY = FixedMath.normalizeValue(other.originY);
        // diffX and diffY are per-axis separations, each built by subtracting the smaller origin
        // from the larger.
        int diffX;
        if (FixedMath.isGreater(originX, otherOriginX)) {
            diffX = FixedMath.subtract(originX, otherOriginX);
        } else {
            diffX = FixedMath.subtract(otherOriginX, originX);
        }

        int diffXn = FixedMath.normalizeValue(diffX);
        int diffY;
        if (FixedMath.isGreater(originY, otherOriginY)) {
            diffY = FixedMath.subtract(originY, otherOriginY);
        } else {
            diffY = FixedMath.subtract(otherOriginY, originY);
        }

        int diffYn = FixedMath.normalizeValue(diffY);
        int sqX = FixedMath.square(16, diffXn);
        int distSq = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, diffYn),
                                                            sqX));
        FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
        int reach = FixedMath.toRaw(3855);
        // When isGreater(toRaw(510), distSq) holds, edgeCost is divided by the square of reach
        // minus clampMin of the two separations. The ratio then either sets the cell to
        // powerOfTwo(16) + epoch or goes through lookupTable to give a contact time. If neither
        // condition stores a value, the stages below still run.
        if (FixedMath.isGreater(FixedMath.toRaw(510), distSq)) {
            int cost = FixedMath.normalizeValue(edgeCost(node, other));
            int ratio = FixedMath.normalizeValue(FixedMath.divideShifted(cost,
                                                                         16,
                                                                         FixedMath.normalizeValue(FixedMath.square(16,
                                                                                                                   FixedMath.subtract(reach,
                                                                                                                                      RandomUtil.clampMin(diffXn,
                                                                                                                                                          diffYn))))));
            if (FixedMath.isAtLeast(FixedMath.powerOfTwo(16),
                                     ratio)) {
                setCell(node.width, other.width, FixedMath.add(FixedMath.powerOfTwo(16), epoch));
                return;
            }

            int contactTime = lookupTable(ratio);
            if (FixedMath.isGreater(phase, contactTime)) {
                setCell(node.width, other.width, FixedMath.add(contactTime, epoch));
                return;
            }
        }

        int extX = FixedMath.normalizeValue(node.extentX);
        int extY = FixedMath.normalizeValue(node.extentY);
        int extX2 = FixedMath.normalizeValue(other.extentX);
        int extY2 = FixedMath.normalizeValue(other.extentY);
        int extentDiffXn;
        // Extent differences use the same origin comparisons as diffX and diffY, so each
        // difference carries the same larger-minus-smaller orientation on its axis.
        if (FixedMath.isGreater(originX, otherOriginX)) {
            extentDiffXn = FixedMath.subtract(extX, extX2);
        } else {
            extentDiffXn = FixedMath.subtract(extX2, extX);
        }

        int extentDiffX = FixedMath.normalizeValue(extentDiffXn);
        int extentDiffYn;
        if (FixedMath.isGreater(originY, otherOriginY)) {
            extentDiffYn = FixedMath.subtract(extY, extY2);
        } else {
            extentDiffYn = FixedMath.subtract(extY2, extY);
        }

        int extentDiffY = FixedMath.normalizeValue(extentDiffYn);
        // Bodies moving apart cannot meet.
        if (FixedMath.isPositive(extentDiffX) && FixedMath.isPositive(extentDiffY)
                || FixedMath.isPositive(extentDiffX) && FixedMath.isNegative(extentDiffY)
                        && FixedMath.isGreater(reach, diffXn)
                || FixedMath.isPositive(extentDiffY) && FixedMath.isNegative(extentDiffX)
                        && FixedMath.isGreater(reach, diffYn)) {
            // For a separating pair, the cell becomes maxValue when both bodies can slide, or when
            // one slides and the other is done. Otherwise it gets the current time, phase + epoch.
            if (node.canSlide() && (other.canSlide() || other.isDone())
                    || other.canSlide() && node.isDone()) {
                setCell(node.width, other.width, FixedMath.maxValue());
            } else {
                setCell(node.width, other.width, FixedMath.add(phase, epoch));
            }

            return;
        }

        // Already overlapping: queue an immediate contact if they still approach.
        if (FixedMath.isLess(FixedMath.toRaw(235), distSq)) {
            // The separations are scaled by impulseScale and combined with the extent differences.
            // A negative sum means the bodies still approach, so a zero-time contact is queued;
            // otherwise the cell gets the current time.
            int impulseScale = FixedMath.toRaw(1114112);
            int diffXab = FixedMath.mulShifted(impulseScale, 16, diffXn);
            int diffYab = FixedMath.mulShifted(impulseScale, 16, diffYn);
            int weighted = FixedMath.mulShifted(diffXab, 16,
                                                extentDiffX);
            if (FixedMath.isNegative(FixedMath.add(FixedMath.mulShifted(diffYab, 16, extentDiffY),
                                                   weighted))) {
                // The absolute separation is recomputed from the signed origin difference whenever
                // the other origin is larger. Each queued component therefore keeps the sign of
                // node minus other.
                if (FixedMath.isGreater(otherOriginX, originX)) {
                    diffXab = FixedMath.mulShifted(impulseScale,
                                                    16,
                                                    FixedMath.subtract(originX,
                                                                       otherOriginX));
                }

                if (FixedMath.isGreater(otherOriginY, originY)) {
                    diffYab = FixedMath.mulShifted(impulseScale,
                                                    16,
                                                    FixedMath.subtract(originY,
                                                                       otherOriginY));
                }

                queue.add(FixedMath.zero(), node, other, diffXab, diffYab);
                return;
            }

            setCell(node.width, other.width, FixedMath.add(phase, epoch));
            return;
        }

        // Here the pair is neither separating nor under the overlap distance. express estimates
        // the time to close the gap to reach, on the axis that is closing or as clampMax over both
        // axes, before it is bounded by hi and stepSize.
        int stepSize = FixedMath.toRaw(66);
        int hi = FixedMath.normalizeValue(phase);
        int bound = FixedMath.toRaw(226);
        int express;
        if (FixedMath.isNegative(extentDiffX) && FixedMath.isPositive(extentDiffY)) {
            int gap = FixedMath.subtract(reach, diffXn);
            express = FixedMath.divideShifted(FixedMath.negate(extentDiffX), 16, gap);
        } else if (FixedMath.isNegative(extentDiffY) && FixedMath.isPositive(extentDiffX)) {
            int gap = FixedMath.subtract(reach, diffYn);
            express = FixedMath.divideShifted(FixedMath.negate(extentDiffY),
                                              16,
                                              gap);
        } else {
            int gapX = FixedMath.subtract(reach, diffXn);
            int timeX = FixedMath.normalizeValue(FixedMath.divideShifted(FixedMath.negate(extentDiffX),
                                                                         16,
                                                                         gapX));
            int gapY = FixedMath.subtract(reach, diffYn);
            express = RandomUtil.clampMax(timeX,
                                          FixedMath.normalizeValue(FixedMath.divideShifted(FixedMath.negate(extentDiffY),
                                                                                           16,
                                                                                           gapY)));
        }

        // When isGreater(hi, express) holds, a second test against hi plus two stepSize decides
        // the outcome. It either stores hi + epoch with no search, or lowers express to hi.
        if (FixedMath.isGreater(hi, express)) {
            if (FixedMath.isGreater(FixedMath.add(FixedMath.add(stepSize,
                                                                   stepSize),
                                                    hi),
                                     express)) {
                setCell(node.width, other.width, FixedMath.add(hi, epoch));
                return;
            }

            express = hi;
        }

        // express is then replaced by stepSize whenever isLess(stepSize, express) holds, which
        // bounds the first probe time.
        if (FixedMath.isLess(stepSize, express)) {
            express = stepSize;
        }

        int prevOx = FixedMath.normalizeValue(originX);
        int prevOy = FixedMath.normalizeValue(originY);
        int px = FixedMath.normalizeValue(otherOriginX);
        int py = FixedMath.normalizeValue(otherOriginY);
        FixedMath.normalizeValue(distSq);

        // 0: first probe, 1: stepping forward, -1: stepping back.
        int retriggerCount = 0;

        // The loop has no iteration cap and exits only through a return. Each pass moves both
        // origins along their extents by express and compares the squared separation with bound.
        while (true) {
            int nodeX = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(express,
                                                                                     16,
                                                                                     extX),
                                                               originX));
            int nodeY = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(express,
                                                                                     16,
                                                                                     extY),
                                                               originY));
            int otherX = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(express,
                                                                                      16,
                                                                                      extX2),
                                                                otherOriginX));
            int otherY = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(express,
                                                                                      16,
                                                                                      extY2),
                                                                otherOriginY));
            int sepX = FixedMath.square(16, FixedMath.subtract(nodeX, otherX));
            int sepSq = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, FixedMath.subtract(nodeY, otherY)),
                                                               sepX));

            // On the first probe, the two bound comparisons choose one of three actions: switch to
            // stepping back by stepSize, clamped at zero; queue the contact immediately; or switch
            // to stepping forward, with express kept within hi.
            if (retriggerCount == 0) {
                if (FixedMath.isLess(bound, sepSq)) {
                    retriggerCount = -1;
                    express = FixedMath.subtract(stepSize, express);
                    if (FixedMath.isNegative(express)) {
                        express = FixedMath.zero();
                    }
                } else {
                    if (!FixedMath.isGreater(bound, sepSq)) {
                        int gapX = FixedMath.subtract(nodeX, otherX);
                        int gapY = FixedMath.subtract(nodeY, otherY);
                        int gapXSq = FixedMath.square(16, gapX);
                        // The queued direction is the gap scaled by reciprocalOf of lookupTable
                        // applied to the squared gap. The table lookup stands in for a direct
                        // square root here.
                        int invDist = FixedMath.normalizeValue(FixedMath.reciprocalOf(16,
                                                                                      lookupTable(FixedMath.add(FixedMath.square(16,
                                                                                                                                 gapY),
                                                                                                                gapXSq))));
                        queue.add(express,
                                  node,
                                  other,
                                  FixedMath.mulShifted(invDist, 16, gapX),
                                  FixedMath.mulShifted(invDist, 16, gapY));
                        return;
                    }

                    retriggerCount = 1;
                    express = FixedMath.add(stepSize, express);
                    if (FixedMath.isGreater(hi, express)) {
                        express = hi;
                    }
                }
            } else if (retriggerCount == 1) {
                // When stepping forward and isAtMost(bound, sepSq) holds, the contact is queued
                // with the previous probe's positions and a time one stepSize back from express.
                // Once express has reached hi, the search stops and stores the current time.
                if (FixedMath.isAtMost(bound, sepSq)) {
                    int gapX = FixedMath.subtract(prevOx, px);
                    int gapY = FixedMath.subtract(prevOy, py);
                    int gapXSq = FixedMath.square(16, gapX);
                    int invDist = FixedMath.normalizeValue(FixedMath.reciprocalOf(16,
                                                                                  lookupTable(FixedMath.add(FixedMath.square(16,
                                                                                                                             gapY),
                                                                                                            gapXSq))));
                    queue.add(FixedMath.subtract(stepSize,
                                                  express),
                              node,
                              other,
                              FixedMath.mulShifted(invDist, 16, gapX),
                              FixedMath.mulShifted(invDist, 16, gapY));
                    return;
                }

                if (!FixedMath.isLess(hi, express)) {
                    setCell(node.width, other.width, FixedMath.add(phase, epoch));
                    return;
                }

                express = FixedMath.add(stepSize, express);
                if (FixedMath.isGreater(hi, express)) {
                    express = hi;
                }
            } else {
                // When stepping back, the search stops at the current probe once the bound test
                // passes or express reaches zero. The backward search therefore never goes below
                // time zero.
                if (FixedMath.isAtLeast(bound, sepSq)
                        || FixedMath.isEqual(FixedMath.zero(),
                                             express)) {
                    int gapX = FixedMath.subtract(nodeX, otherX);
                    int gapY = FixedMath.subtract(nodeY, otherY);
                    int gapXSq = FixedMath.square(16, gapX);
                    int invDist = FixedMath.normalizeValue(FixedMath.reciprocalOf(16,
                                                                                  lookupTable(FixedMath.add(FixedMath.square(16,
                                                                                                                             gapY),
                                                                                                            gapXSq))));
                    queue.add(express,
                              node,
                              other,
                              FixedMath.mulShifted(invDist, 16, gapX),
                              FixedMath.mulShifted(invDist, 16, gapY));
                    return;
                }

                express = FixedMath.subtract(stepSize, express);
                if (FixedMath.isNegative(express)) {
                    express = FixedMath.zero();
                }
            }

            // The current positions become the previous ones, which the forward branch uses when
            // it queues.
            prevOx = nodeX;
            prevOy = nodeY;
            px = otherX;
            py = otherY;
        }
    }

    /**
     * Calls solveSteps with budget 100, which is limit 4 per call. It always runs once, then
     * repeats while work remains and less than ms has passed. Time is checked only between calls,
     * so the total can exceed ms by one call.
     */
    public final void solveFor(int ms) {
        int start = GameApp.getTimeMillis();
        do {
            solveSteps(100);
        } while (hasWork() && GameApp.getTimeMillis() - start < ms);
    }

    /**
     * Adds the absolute extents of both bodies per axis. It returns the squared magnitude of that
     * sum when isGreater(toRaw(50), sum) holds, and clampMin of the two axis sums otherwise.
     * mergePair divides this result by a squared gap.
     */
    private int edgeCost(PhysicsBody node, PhysicsBody other) {
        int extX1 = FixedMath.normalizeValue(FixedMath.absolute(node.extentX));
        int extY1 = FixedMath.normalizeValue(FixedMath.absolute(node.extentY));
        int extX2 = FixedMath.normalizeValue(FixedMath.absolute(other.extentX));
        int extY2 = FixedMath.normalizeValue(FixedMath.absolute(other.extentY));
        int x = FixedMath.normalizeValue(FixedMath.add(extX2, extX1));
        int y = FixedMath.normalizeValue(FixedMath.add(extY2, extY1));
        int xx = FixedMath.normalizeValue(FixedMath.square(16, x));
        int yy = FixedMath.normalizeValue(FixedMath.square(16, y));
        int sum = FixedMath.normalizeValue(FixedMath.add(yy, xx));
        if (FixedMath.isGreater(FixedMath.toRaw(50), sum)) {
            return sum;
        }

        return RandomUtil.clampMin(x, y);
    }

    /**
     * Commits a contact whose store is not a body. homogeneous comes from the node's own stepY,
     * using the threshold relaxPair applies to the other body. applyInput receives the node's
     * input before commit.
     */
    private void commitNode(PhysicsBody node, int column) {
        int stepX = FixedMath.normalizeValue(node.stepX);
        int stepY = FixedMath.normalizeValue(node.stepY);
        boolean homogeneous = FixedMath.isAtLeast(FixedMath.toRaw(98304), stepY);
        FixedMath.isLess(FixedMath.toRaw(3855), stepY);
        FixedMath.isLess(FixedMath.toRaw(3855), stepX);
        int unit = FixedMath.toRaw(65536);
        FixedMath.isAtLeast(FixedMath.subtract(FixedMath.toRaw(3855), unit), stepX);
        session.applyInput(node.getInput(), homogeneous);
        node.commit();
    }

    /**
     * Runs when a step completes. Every active body that is not done gets its velocity reset and
     * is flagged dirty and hit, so the next processOpen handles it and propagateFlags re-times its
     * contacts.
     */
    private void resetNodes() {
        for (int i = 0; i < session.board.activeCount; i++) {
            PhysicsBody node = session.board.getCell(i);
            if (!node.isDone()) {
                node.resetVelocity();
                node.dirty = true;
                node.hasHit = true;
            }
        }

    }

    // Resolves one contact: builds the contact basis, computes the normal and
    // friction impulses and applies them to both bodies.
    private void routeCandidate(Profile profile) {
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        // records.x and records.z act as the contact normal. records.y is used only as part of
        // basis row 0.
        int normalX = profile.records.x;
        int normalZ = profile.records.z;
        Footprint store = profile.store;
        PhysicsBody storeBody;
        if (store.isSolid()) {
            storeBody = (PhysicsBody) store;
        } else {
            storeBody = null;
        }
        PhysicsBody owner = profile.owner;
        bufferA.load(16);
        int storeX = FixedMath.normalizeValue(store.originX);
        int storeY = FixedMath.normalizeValue(store.originY);
        int ownerX = FixedMath.normalizeValue(owner.originX);
        int ownerY = FixedMath.normalizeValue(owner.originY);
        int biasX = FixedMath.normalizeValue(FixedMath.mulShifted(PhysicsBody.getBias(), 16, normalX));
        int biasZ = FixedMath.normalizeValue(FixedMath.mulShifted(PhysicsBody.getBias(), 16, normalZ));
        FixedMath.emptyValue();
        FixedMath.emptyValue();
        int contactX;
        int contactY;
        // For a body store, the contact point comes from the store origin combined with the bias
        // along the normal. For a static store it comes from the owner origin instead.
        if (storeBody != null) {
            contactX = FixedMath.add(biasX, storeX);
            contactY = FixedMath.add(biasZ, storeY);
        } else {
            contactX = FixedMath.subtract(biasX, ownerX);
            contactY = FixedMath.subtract(biasZ, ownerY);
        }
        int storeRelX = FixedMath.normalizeValue(FixedMath.subtract(storeX, contactX));
        int storeRelY = FixedMath.normalizeValue(FixedMath.subtract(storeY, contactY));
        int ownerRelX = FixedMath.normalizeValue(FixedMath.subtract(ownerX, contactX));
        int ownerRelY = FixedMath.normalizeValue(FixedMath.subtract(ownerY, contactY));
        // Row 0 of the basis is the full records vector.
        bufferA.m00 = profile.records.x;
        bufferA.m01 = profile.records.y;
        bufferA.m02 = profile.records.z;
        int storeExtX = FixedMath.normalizeValue(store.extentX);
        int storeExtY = FixedMath.normalizeValue(store.extentY);
        int ownerExtX = FixedMath.normalizeValue(owner.extentX);
        int ownerExtY = FixedMath.normalizeValue(owner.extentY);
        int crossY1 = FixedMath.normalizeValue(FixedMath.zero());
        int crossX1 = FixedMath.normalizeValue(FixedMath.zero());
        int crossY2 = FixedMath.normalizeValue(FixedMath.zero());
        int crossX2 = FixedMath.normalizeValue(FixedMath.zero());
        int extraX1 = FixedMath.normalizeValue(FixedMath.zero());
        int crossTerm1 = FixedMath.mulShifted(storeRelX, 16, crossX1);
        FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(storeRelY, 16, crossY1), crossTerm1));
        int extraY1 = FixedMath.normalizeValue(FixedMath.zero());
        int extraX2 = FixedMath.normalizeValue(FixedMath.zero());
        int crossTerm2 = FixedMath.mulShifted(ownerRelX, 16, crossX2);
        FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(ownerRelY, 16, crossY2), crossTerm2));
        int extraY2 = FixedMath.normalizeValue(FixedMath.zero());
        // Every cross and extra term is zero, so each body's velocity here equals its plain
        // extent.
        int storeVelX = FixedMath.normalizeValue(FixedMath.add(extraX1, storeExtX));
        int storeVelY = FixedMath.normalizeValue(FixedMath.add(extraY1, storeExtY));
        int ownerVelX = FixedMath.normalizeValue(FixedMath.add(extraX2, ownerExtX));
        int ownerVelY = FixedMath.normalizeValue(FixedMath.add(extraY2, ownerExtY));
        // normalSpeed is the extent difference projected on the normal. The tangent is the
        // relative velocity combined with that normal part, and its length selects basis row 1.
        int relVelX = FixedMath.normalizeValue(FixedMath.subtract(ownerVelX, storeVelX));
        int relVelY = FixedMath.normalizeValue(FixedMath.subtract(ownerVelY, storeVelY));
        int extDiffX = FixedMath.normalizeValue(FixedMath.subtract(ownerExtX, storeExtX));
        int extDiffY = FixedMath.normalizeValue(FixedMath.subtract(ownerExtY, storeExtY));
        int alongX = FixedMath.mulShifted(normalX, 16, extDiffX);
        int normalSpeed = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(normalZ, 16, extDiffY), alongX));
        int normalVelX = FixedMath.normalizeValue(FixedMath.mulShifted(normalSpeed, 16, normalX));
        int normalVelZ = FixedMath.normalizeValue(FixedMath.mulShifted(normalSpeed, 16, normalZ));
        int tangentX = FixedMath.normalizeValue(FixedMath.subtract(normalVelX, relVelX));
        int tangentZ = FixedMath.normalizeValue(FixedMath.subtract(normalVelZ, relVelY));
        int tangentXSq = FixedMath.square(16, tangentX);
        int tangentLength = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, tangentZ), tangentXSq)));
        // When isLess(epsilon, tangentLength) holds, row 1 is the normal direction with y forced
        // to zero, normalized into pending. Otherwise the raw tangent components are used.
        if (FixedMath.isLess(FixedMath.epsilon(), tangentLength)) {
            Vec3 direction = new Vec3();
            direction.x = normalX;
            direction.y = FixedMath.zero();
            direction.z = normalZ;
            direction.normalizeInto(pending, 16);
            bufferA.m10 = pending.x;
            bufferA.m11 = pending.y;
            bufferA.m12 = pending.z;
        } else {
            int tangentY = FixedMath.normalizeValue(FixedMath.zero());
            bufferA.m10 = tangentX;
            bufferA.m11 = tangentY;
            bufferA.m12 = tangentZ;
        }
        // Row 2 is zero except for m21, a cross term of row 1 and the normal in the x-z plane.
        bufferA.m20 = FixedMath.zero();
        ShadeTable basis = bufferA;
        int crossZ = FixedMath.mulShifted(bufferA.m10, 16, normalZ);
        basis.m21 = FixedMath.subtract(FixedMath.mulShifted(bufferA.m12, 16, normalX), crossZ);
        bufferA.m22 = FixedMath.zero();
        int storeLocalY = FixedMath.normalizeValue(FixedMath.zero());
        int ownerLocalY = FixedMath.normalizeValue(FixedMath.zero());
        // These are the contact-space offsets of both bodies. Their squared x and z components
        // weight the velocity scales in normalMass and tangentMass.
        bufferA.transform(tempList, storeRelX, storeLocalY, storeRelY, 16);
        bufferA.transform(openList, ownerRelX, ownerLocalY, ownerRelY, 16);
        int maskA = FixedMath.normalizeValue(chooseMaskA(profile.store));
        int maskB = FixedMath.normalizeValue(chooseMaskB(profile.store));
        // A non-body store gets zero impulse and zero velocity scale, so both masses and the only
        // move come from the owner.
        int storeImpulse = FixedMath.normalizeValue(storeBody == null ? FixedMath.zero() : PhysicsBody.getImpulseScale());
        int ownerImpulse = FixedMath.normalizeValue(PhysicsBody.getImpulseScale());
        int storeVelScale = FixedMath.normalizeValue(storeBody == null ? FixedMath.zero() : PhysicsBody.getVelocityScale());
        int ownerVelScale = FixedMath.normalizeValue(PhysicsBody.getVelocityScale());
        FixedMath.normalizeValue(FixedMath.zero());
        FixedMath.normalizeValue(FixedMath.zero());
        int storeLocalXSq = FixedMath.normalizeValue(FixedMath.square(16, tempList.x));
        int storeLocalZSq = FixedMath.normalizeValue(FixedMath.square(16, tempList.z));
        int ownerLocalXSq = FixedMath.normalizeValue(FixedMath.square(16, openList.x));
        int ownerLocalZSq = FixedMath.normalizeValue(FixedMath.square(16, openList.z));
        int massSum = FixedMath.add(ownerImpulse, storeImpulse);
        int partial = FixedMath.add(FixedMath.mulShifted(storeLocalXSq, 16, storeVelScale), massSum);
        int normalMass = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(ownerLocalXSq, 16, ownerVelScale), partial));
        int massSum2 = FixedMath.add(ownerImpulse, storeImpulse);
        int partial2 = FixedMath.add(FixedMath.mulShifted(storeLocalZSq, 16, storeVelScale), massSum2);
        int tangentMass = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(ownerLocalZSq, 16, ownerVelScale), partial2));
        // bounce is maskA times the negated normal speed. It is replaced by the negated fixedSeed
        // floor when isGreater(minBounce, bounce) holds. normalImpulse then combines normalMass
        // with the difference of normalSpeed and that target.
        int bounce = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.negate(maskA), 16, normalSpeed));
        int desired = bounce;
        int minBounce = FixedMath.normalizeValue(FixedMath.negate(fixedSeed()));
        if (FixedMath.isGreater(minBounce, bounce)) {
            desired = minBounce;
        }
        int normalImpulse = FixedMath.divideShifted(normalMass, 16, FixedMath.normalizeValue(FixedMath.subtract(normalSpeed, desired)));
        // Friction starts as maskB times the normal impulse. It is replaced by frictionLimit,
        // built from tangentMass and the negated tangent length, when isLess(frictionLimit,
        // frictionImpulse) holds.
        int frictionImpulse = FixedMath.mulShifted(maskB, 16, normalImpulse);
        int frictionLimit = FixedMath.normalizeValue(FixedMath.divideShifted(tangentMass, 16, FixedMath.negate(tangentLength)));
        if (FixedMath.isLess(frictionLimit, frictionImpulse)) {
            frictionImpulse = frictionLimit;
        }
        int impulseT = FixedMath.normalizeValue(frictionImpulse);
        int impulseY = FixedMath.normalizeValue(FixedMath.zero());
        int impulseN = FixedMath.normalizeValue(normalImpulse);
        FixedMath.normalizeValue(FixedMath.negate(impulseT));
        FixedMath.normalizeValue(FixedMath.negate(impulseN));
        // The contact-space impulse (friction, zero, normal) is mapped back to world axes through
        // the transpose of the basis.
        bufferA.transposeInto(bufferB);
        bufferB.transform(closedList, impulseT, impulseY, impulseN, 16);
        // The store is moved first because scratch is rewritten for the owner. The owner's move
        // uses the negated world impulse, so the two moves have opposite signs before impulse
        // scaling.
        if (storeBody != null) {
            scratch.x = FixedMath.mulShifted(storeImpulse, 16, closedList.x);
            scratch.z = FixedMath.mulShifted(storeImpulse, 16, closedList.z);
            placeAtScratch(storeBody);
        }
        scratch.x = FixedMath.mulShifted(ownerImpulse, 16, FixedMath.negate(closedList.x));
        scratch.z = FixedMath.mulShifted(ownerImpulse, 16, FixedMath.negate(closedList.z));
        placeAtScratch(owner);
    }
}

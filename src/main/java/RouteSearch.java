/**
 * Chooses and plays a move for board piece 0 on every onTick. searchBest fills work with the
 * cheapest candidate from three sources: direct shots at a piece toward one of six groups
 * (scanInto), chains of two such shots (scanRange), and paths that turn at a board edge point
 * (scanLines). commitMove then places the piece and feeds the stream from work. Candidates are
 * SessionState records in which a lower limit wins, as isCompatible decides. probe and candidate
 * are scratch actors overwritten by most geometry helpers, so each caller reads them right after
 * filling them, and attach must run before onTick because evaluate reads pair and needsAdjust
 * reads table.
 */
public final class RouteSearch extends ScoreTracker {
    /**
     * Output buffer for collectCandidates. Its 78 entries equal 13 other pieces times 6 groups,
     * the most the collector can record over 1..15 with piece 8 skipped and the mover's own index
     * excluded.
     */
    public SessionState[] slots = SessionState.newArray(78);

    /**
     * Best move of the current tick; scanInto clears it first, and commitMove and finishMove read
     * it afterwards.
     */
    public SessionState work;
    public BufferSlot context;
    /**
     * Shared scratch point written by computeDelta in many helpers; tryStep callers and
     * applyOffset read it directly after it is written.
     */
    public Actor probe;
    public IntArrayList table;
    /**
     * Scratch point that scanLines passes as slot so tryStep can write the edge point into it.
     */
    public Actor candidate;
    public PaletteTable pair;
    /**
     * Row of table read by needsAdjust; onReset sets it through computePhase to 0, 1 or 2.
     */
    public int phase = 1;

    private void resetWork() {
        work.dirty = false;
        work.limit = FixedMath.zero();
    }

    /**
     * The source must hold three IntArrayLists at indices 0 to 2: the first two build pair, and
     * the third becomes table, read two entries per phase.
     */
    public final void attach(BufferSlot ctx) {
        context = ctx;
        IntArrayList pairs = IntArrayList.cast(context.source.getObject(0));
        IntArrayList mix = IntArrayList.cast(context.source.getObject(1));
        table = IntArrayList.cast(context.source.getObject(2));
        pair = new PaletteTable(pairs, mix);
    }

    /**
     * Hands context to the sound service once and then forgets it; table stays set but pair is
     * cleared, so evaluate needs another attach before the next search.
     */
    public final void release() {
        if (context != null) {
            GameApp.current().getSound().processEntry(context);
            context = null;
        }
        pair = null;
    }

    public final boolean canUse() {
        return true;
    }

    /**
     * While the turn phase is 2 or input is inactive, no preview piece is placed and commitMove
     * uses applyPosition instead of the searched record.
     */
    private static boolean shouldSkipSearch() {
        return GameApp.current().getScores().state.spriteSet.phase == 2
                || !GameApp.current().getInput().active;
    }

    /**
     * Tests a shot from `from` at `to` that should send `to` toward goal. A piece with targetWin
     * accepts only its own target and needs a clear path from `from`. Otherwise, probed mode puts
     * probe on the ray from `to` toward goal and requires three things: probe inside the four
     * board bounds, a computeCost of at most 100 (fixed), and a clear path to probe. Unprobed mode
     * needs computeCost above 90 and a clear path to `to`. Both modes then need a clear path from
     * `to` to goal.
     */
    private boolean isValidMove(Actor from, Actor to, CellHasher goal, boolean probed) {
        if (to.targetWin != null) {
            return to.targetWin == goal && !isBlocked(from, to);
        }
        int len;
        if (probed) {
            computeDelta(to, goal, probe);
            PuzzleBoard board = GameApp.current().getScores().state.stateView;
            if (FixedMath.isLess(board.leftBound, probe.offsetX)
                    || FixedMath.isGreater(board.topBound, probe.offsetX)
                    || FixedMath.isLess(board.bottomBound, probe.offsetY)
                    || FixedMath.isGreater(board.rightBound, probe.offsetY)) {
                return false;
            }
            len = computeCost(from, probe, (CellHasher) to);
            if (FixedMath.isLess(FixedMath.shiftLeftFixed(100, 16), len) || isBlocked(from, probe)) {
                return false;
            }
        } else {
            int cost = FixedMath.normalizeValue(computeCost(from, to, goal));
            if (FixedMath.isAtLeast(FixedMath.shiftLeftFixed(90, 16), cost) || isBlocked(from, to)) {
                return false;
            }
        }
        if (isBlocked(to, goal)) {
            return false;
        }
        return true;
    }

    /**
     * Tries the chain from, edge point, mover, goal. probe is placed on the ray from mover toward
     * goal, and tryStep writes the edge point into slot using the walker's edge. The && chain
     * stops at the first failure, so the legs are only validated once slot holds a fresh point.
     */
    private boolean tryCandidate(Actor from, RandomWalker walker, Actor mover, CellHasher goal, Actor slot) {
        computeDelta(mover, goal, probe);
        return tryStep(from.offsetX, from.offsetY, probe.offsetX, probe.offsetY, walker, slot)
                && GameApp.current().getScores().state.stateView.classifyDirection(slot.offsetX, slot.offsetY) == 7
                && isValidMove(from, slot, mover, false)
                && isValidMove(slot, mover, goal, true);
    }

    /**
     * probe and candidate are scratch actors reused on every search instead of being allocated per
     * candidate.
     */
    public RouteSearch(int initialCapacity) {
        super(initialCapacity);
        probe = new Actor(18);
        candidate = new Actor(18);
        work = new SessionState();
        resetWork();
    }

    /**
     * Tries the chain from, mover, edge point, window. tryStep first writes into slot the point on
     * the walker's edge between mover and window, and that point must classify as 7. Then the shot
     * from `from` onto mover and the mover's leg from slot to window are validated.
     */
    private boolean tryTileCandidate(Actor from, Actor mover, RandomWalker walker, Window window, Actor slot) {
        if (!tryStep(mover.offsetX, mover.offsetY, window.offsetX, window.offsetY, walker, slot)
                || GameApp.current().getScores().state.stateView.classifyDirection(slot.offsetX, slot.offsetY) != 7) {
            return false;
        }
        computeDelta(mover, (CellHasher) slot, probe);
        return isValidMove(from, mover, slot, true)
                && isValidMove(mover, slot, window, false);
    }

    /**
     * Writes to outSlot a point on the ray from `from` through `to`, its distance set through
     * Actor.getSlotMask(). When both points coincide (squared distance zero), outSlot gets `from`
     * itself and the scaling step is skipped.
     */
    private void computeDelta(Actor from, CellHasher to, Actor outSlot) {
        int fx = FixedMath.normalizeValue(from.offsetX);
        int fz = FixedMath.normalizeValue(from.offsetY);
        int tx = FixedMath.normalizeValue(to.offsetX);
        int tz = FixedMath.normalizeValue(to.offsetY);

        int dx = FixedMath.normalizeValue(FixedMath.subtract(fx, tx));
        int dz = FixedMath.normalizeValue(FixedMath.subtract(fz, tz));
        int len = FixedMath.normalizeValue(FixedMath.negate(dx));
        int lenZ = FixedMath.normalizeValue(FixedMath.negate(dz));
        int lenSq = FixedMath.square(16, len);
        int distSq = FixedMath.add(
                FixedMath.square(16, lenZ),
                lenSq);
        distSq = FixedMath.normalizeValue(distSq);

        if (FixedMath.isEqual(FixedMath.zero(), distSq)) {
            outSlot.setCurrentPosition(fx, Actor.getFlagMask(), fz);
            return;
        }

        int dist = FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                FixedMath.divideShifted(distSq, 16, FixedMath.square(16, Actor.getSlotMask()))));
        int roughX = FixedMath.normalizeValue(FixedMath.mulShifted(dist, 16, len));
        int roughZ = FixedMath.normalizeValue(FixedMath.mulShifted(dist, 16, lenZ));
        int nx = FixedMath.normalizeValue(FixedMath.add(roughX, fx));
        int nz = FixedMath.normalizeValue(FixedMath.add(roughZ, fz));
        outSlot.setCurrentPosition(nx, Actor.getFlagMask(), nz);
    }

    /**
     * Stores from minus to in x and z, with y fixed at zero; the record helpers use it for the
     * vector from the record's buffer point back to the shooter.
     */
    private static void computeOffsets(Actor from, Actor to, Vec3 offsets) {
        int fx = FixedMath.normalizeValue(from.offsetX);
        int fz = FixedMath.normalizeValue(from.offsetY);
        int tx = FixedMath.normalizeValue(to.offsetX);
        int tz = FixedMath.normalizeValue(to.offsetY);

        offsets.x = FixedMath.subtract(fx, tx);
        offsets.y = FixedMath.zero();
        offsets.z = FixedMath.subtract(fz, tz);
        offsets.y = FixedMath.zero();
    }

    /**
     * This is the two-stage search: each candidate first shot from collectCandidates is chained
     * with a shot by the player. As in scanInto, `end` is inclusive.
     */
    private void scanRange(int start, int end, SessionState best) {
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;
        Actor player = board.getPiece(0);

        for (int i = start; i <= end; i++) {
            if (!isOccupied(i)) {
                continue;
            }

            Actor actor = board.getPiece(i);
            // First-stage shots that start from this piece; the count stays within slots as noted
            // on that field.
            int count = collectCandidates(actor, start, end, slots);

            for (int j = 0; j < count; j++) {
                SessionState state = slots[j];
                Actor actor2 = board.getPiece(i);
                // state.status, set by fillRecord, is the index of the piece the first shot moves;
                // the player's shot must hit actor2 toward that piece.
                Actor actor3 = board.getPiece(state.status);
                // When searching, piece 0 is placed at a preview via applyOffset, which reads
                // probe. For that reason the computeDelta call must directly precede it with no
                // other probe writer in between.
                if (!shouldSkipSearch() && isModeValid()) {
                    computeDelta(actor2, (CellHasher) state.buffer, probe);
                    applyOffset(actor2);
                }

                if (!canMove(player, actor2, (CellHasher) actor3)) {
                    continue;
                }

                int cost = FixedMath.normalizeValue(costOf(player, actor2, (CellHasher) actor3));
                // The chained cost is the player's leg cost times the first shot's cost
                // (state.limit), so both legs must be cheap to beat a direct shot.
                cost = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.normalizeValue(state.limit), 16, cost));
                int level = GameState.getCurrentLevel();

                // At level 2, once best already targets depth 9, only cheaper depth-9 targets
                // replace it. Before that, any depth-9 target replaces best regardless of cost.
                // Every other case needs a strictly cheaper cost.
                if (level == 2 && best.status == 9) {
                    if (actor3.getDepth() == 9 && isCompatible(cost, best)) {
                        recordStepInto(cost, player, actor2, state.buffer, best);
                    }
                } else if (level == 2 && actor3.getDepth() == 9) {
                    recordStepInto(cost, player, actor2, state.buffer, best);
                } else if (isCompatible(cost, best)) {
                    recordStepInto(cost, player, actor2, state.buffer, best);
                }
            }

            // At level 2 the scan ends after the first occupied piece in the range.
            if (GameState.getCurrentLevel() == 2) {
                return;
            }
        }
    }

    private void searchBest() {
        int start = 1;
        int end = 15;
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;
        // selectedIndex picks the piece group: 0 scans 1..7, 1 scans 9..15, and any other value
        // keeps 1..15 and follows the state of sequence 1.
        int tier = this.selectedIndex;
        TurnState controller = gameState.spriteSet;
        int level = GameState.getCurrentLevel();

        // Narrow the piece range to the group of the current tier
        if (level == 0 || level == 1) {
            boolean leftOpen = controller.isSequenceOpen(0);
            boolean rightOpen = controller.isSequenceOpen(1);
            boolean tierOpen;

            if (tier == 0) {
                tierOpen = leftOpen;
                end = 7;
            } else {
                tierOpen = rightOpen;
                if (tier == 1) {
                    start = 9;
                }
            }

            // An open tier sequence, or tier -1 with both sequences open, narrows the search to
            // piece 8 alone. For example, tier 0 with sequence 0 open scans only 8..8, which also
            // skips the two-stage pass.
            if (tierOpen || (tier == -1 && leftOpen && rightOpen)) {
                start = 8;
                end = 8;
            }
        } else if (GameState.getCurrentLevel() == 2) {
            end = 9;
        }

        Actor player = board.getPiece(0);
        // Direct shots come first; scanInto clears work, so nothing carries over from the previous
        // tick.
        scanInto(player, start, end, work);

        SessionState tmp = new SessionState();
        if (start != end) {
            scanRange(start, end, tmp);
            if (tmp.dirty) {
                // tmp replaces work when tmp is strictly cheaper. At level 2, a dearer tmp still
                // wins when its mode is 9 and its limit is below toRaw(45875).
                if (!isCompatible(tmp.limit, work)) {
                    if (GameState.getCurrentLevel() == 2 && tmp.mode == 9
                            && FixedMath.isGreater(FixedMath.toRaw(45875), tmp.limit)) {
                        work.copyFrom(tmp);
                    }
                } else {
                    work.copyFrom(tmp);
                }
            }
        }

        // Edge-turning paths are the last resort; whatever scanLines produced is copied into work.
        if (!work.dirty) {
            PlaceholderScreen intermediate = new PlaceholderScreen();
            scanLines(player, start, end, intermediate);
            work.copyFrom(intermediate);
        }
    }

    private int collectCandidates(Actor mover, int start, int end, SessionState[] outCandidates) {
        int count = 0;
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;

        for (int i = start; i <= end; i++) {
            // Piece 8 is only considered when it is the whole range, matching searchBest's
            // single-piece case.
            if (start != end && i == 8) {
                continue;
            }
            Actor actor = board.getPiece(i);
            // Unheld pieces and the mover's own index are skipped; each legal group for the
            // remaining pieces fills the next outCandidates entry in order.
            if (!actor.isHeld() || mover.getDepth() == i) {
                continue;
            }

            for (int g = 0; g < 6; g++) {
                Window window = board.getGroup(g);
                if (!canMove(mover, actor, window)) {
                    continue;
                }
                int cost = costOf(mover, actor, window);
                recordStepInto(cost, mover, actor, window, outCandidates[count]);
                count++;
            }
        }

        return count;
    }

    private void scanLines(Actor from, int start, int end, PlaceholderScreen bestState) {
        bestState.dirty = false;
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;

        for (int i = start; i <= end; i++) {
            if (from.getDepth() == i) {
                continue;
            }
            if (!isOccupied(i)) {
                continue;
            }

            Actor actor = board.getPiece(i);
            for (int g = 0; g < 6; g++) {
                Window window = board.getGroup(g);

                if (!shouldSkipSearch() && isModeValid()) {
                    computeDelta(actor, window, probe);
                    applyOffset(actor);
                }

                for (int s = 0; s < 4; s++) {
                    // slot aliases the shared candidate actor. Both tests below overwrite it, and
                    // each fallback reads whatever position it last received.
                    Actor slot = candidate;
                    RandomWalker walker = board.getSlot(s);

                    if (tryTileCandidate(from, actor, walker, window, slot)) {
                        // Here scoreCandidate receives the edge point second and the piece third,
                        // the reverse of its own parameter names.
                        int cost = FixedMath.normalizeValue(scoreCandidate(from, slot, actor, window, false));
                        if (isCompatible(cost, bestState)) {
                            recordStep(cost, from, actor, window, slot, false, bestState);
                        }
                    } else if (!bestState.dirty && !isBlocked(from, actor)
                            && board.classifyDirection(slot.offsetX, slot.offsetY) == 7) {
                        // This fallback runs while nothing is recorded: a zero-cost step with
                        // offset threeQuarters(16). Because isCompatible wants a strictly lower
                        // limit, only a cost below zero can replace it afterwards.
                        recordStep(FixedMath.zero(), from, actor, window, slot, false, bestState);
                        bestState.offset = FixedMath.threeQuarters(16);
                    }

                    if (tryCandidate(from, walker, actor, window, slot)) {
                        int cost = FixedMath.normalizeValue(scoreCandidate(from, slot, actor, window, true));
                        if (isCompatible(cost, bestState)) {
                            recordStep(cost, from, actor, window, slot, true, bestState);
                        }
                    } else if (!bestState.dirty && board.classifyDirection(slot.offsetX, slot.offsetY) == 7) {
                        recordStep(FixedMath.zero(), from, actor, window, slot, true, bestState);
                        bestState.offset = FixedMath.threeQuarters(16);
                    }
                }
            }

            if (GameState.getCurrentLevel() == 2) {
                return;
            }
        }
    }

    private void scanInto(Actor from, int start, int end, SessionState best) {
        best.dirty = false;
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;

        for (int i = start; i <= end; i++) {
            if (from.getDepth() == i) {
                continue;
            }
            if (!isOccupied(i)) {
                continue;
            }

            Actor actor = board.getPiece(i);
            for (int g = 0; g < 6; g++) {
                Window window = board.getGroup(g);

                // Same preview placement as in scanRange: probe from this computeDelta feeds
                // applyOffset before canMove writes probe again.
                if (!shouldSkipSearch() && isModeValid()) {
                    computeDelta(actor, window, probe);
                    applyOffset(actor);
                }

                // A direct shot goes from `from` at actor toward window; costOf prices it, and it
                // is kept only when cheaper than best.
                if (!canMove(from, actor, window)) {
                    continue;
                }

                int cost = FixedMath.normalizeValue(costOf(from, actor, window));
                if (isCompatible(cost, best)) {
                    recordStepInto(cost, from, actor, window, best);
                }
            }

            if (GameState.getCurrentLevel() == 2) {
                break;
            }
        }

        int bestLimit = best.limit;
        FixedMath.isAtMost(FixedMath.zero(), bestLimit);
    }

    private boolean isBlocked(Actor mover, CellHasher goal) {
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard board = gameState.stateView;

        int entryX = FixedMath.normalizeValue(mover.offsetX);
        int entryZ = FixedMath.normalizeValue(mover.offsetY);
        int exitX = FixedMath.normalizeValue(goal.offsetX);
        int exitZ = FixedMath.normalizeValue(goal.offsetY);
        // The radii given to overlaps are squared distances, because overlaps compares them with
        // squared lengths.
        int combinedRadius = FixedMath.square(16, FixedMath.toRaw(4206));

        // Pieces 15 down to 1 are tested, never piece 0. Unheld pieces and any piece whose index
        // matches mover.kind or goal.kind are ignored.
        for (int i = 0x0F; i > 0; i--) {
            if (mover.kind == i || goal.kind == i) {
                continue;
            }
            Actor actor = board.getPiece(i);
            if (!actor.isHeld()) {
                continue;
            }
            if (overlaps(entryX, entryZ, exitX, exitZ, actor.offsetX, actor.offsetY, combinedRadius)) {
                return true;
            }
        }

        int groupRadius = FixedMath.square(16, Actor.getFlagMask());
        // Both blocks of each of the six groups also count as obstacles, using the flag-mask
        // radius.
        for (int i = 5; i >= 0; i--) {
            Window window = board.getGroup(i);
            CellHasher header = window.headerBlock;
            CellHasher body = window.bodyBlock;
            int hx = FixedMath.normalizeValue(header.offsetX);
            int hz = FixedMath.normalizeValue(header.offsetY);
            int bx = FixedMath.normalizeValue(body.offsetX);
            int bz = FixedMath.normalizeValue(body.offsetY);

            if (overlaps(entryX, entryZ, exitX, exitZ, hx, hz, groupRadius)
                    || overlaps(entryX, entryZ, exitX, exitZ, bx, bz, groupRadius)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isOccupied(int depth) {
        GameState gameState = GameApp.current().getScores().state;
        PuzzleBoard stateView = gameState.stateView;
        Actor actor = stateView.getPiece(depth);
        if (!actor.isHeld()) {
            return false;
        }
        return gameState.spriteSet.isAllowed(depth);
    }

    private void applyOffset(CellHasher preview) {
        // The placement direction flag follows turn phase 0.
        boolean forward = GameApp.current().getScores().state.spriteSet.phase == 0;
        int anchorX = FixedMath.normalizeValue(preview.offsetX);
        int anchorZ = FixedMath.normalizeValue(preview.offsetY);
        int exitX = FixedMath.normalizeValue(probe.offsetX);
        int exitZ = FixedMath.normalizeValue(probe.offsetY);

        int dx = FixedMath.normalizeValue(FixedMath.subtract(anchorX, exitX));
        int dz = FixedMath.normalizeValue(FixedMath.subtract(anchorZ, exitZ));
        // The position is rebuilt as (anchor minus probe) plus probe, which brings it back to the
        // preview's own coordinates.
        int posX = FixedMath.normalizeValue(FixedMath.add(dx, exitX));
        int posZ = FixedMath.normalizeValue(FixedMath.add(dz, exitZ));

        GameApp.current().getScores().state.stateView.placePiece(0, posX, posZ, forward, true);
    }

    private void finishMove() {
        // transform(16) decides the branch. Zero rebuilds extra as the direction from the target
        // piece (work.status) to work.buffer, divided by its length, with y zero. Any other value
        // mixes extra scaled by it, so an applyTweak nudge only survives that branch.
        int shift = FixedMath.normalizeValue(work.extra.transform(16));
        if (FixedMath.isEqual(FixedMath.zero(), shift)) {
            PuzzleBoard stateView = GameApp.current().getScores().state.stateView;
            CellHasher preview = work.buffer;
            CellHasher slot = (CellHasher) stateView.getPiece(work.status);

            int px = FixedMath.normalizeValue(preview.offsetX);
            int pz = FixedMath.normalizeValue(preview.offsetY);
            int sx = FixedMath.normalizeValue(slot.offsetX);
            int sz = FixedMath.normalizeValue(slot.offsetY);
            int dx = FixedMath.normalizeValue(FixedMath.subtract(px, sx));
            int dz = FixedMath.normalizeValue(FixedMath.subtract(pz, sz));
            Watchdog.tick();
            Watchdog.tick();
            int squareX = FixedMath.square(16, dx);
            int combined = FixedMath.add(
                    FixedMath.square(16, dz),
                    squareX);
            int scaleValue = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, combined));
            // Multiplying by the reciprocal of the length divides both components by it.
            scaleValue = FixedMath.reciprocalOf(16, scaleValue);
            dx = FixedMath.mulShifted(scaleValue, 16, dx);
            dz = FixedMath.mulShifted(scaleValue, 16, dz);

            work.extra.x = dx;
            work.extra.y = FixedMath.zero();
            work.extra.z = dz;
            work.extra.y = FixedMath.zero();

            stream.mixVector(work.extra);
            return;
        }
        stream.mixVector(work.extra.scaled(shift, 16));
    }

    private void applyTweak() {
        // Sets a random stream offset and adds a fixed nudge to extra; commitMove calls this
        // before finishMove, which reads extra.
        int delta = FixedMath.toRaw(MathUtil.randomShort((short) 0, (short) 31457));
        int amount = FixedMath.toRaw(0x8000);
        int shift = FixedMath.add(FixedMath.toRaw(-16384), amount);

        stream.setOffset(shift, delta);
        int dx = FixedMath.toRaw(1311);
        int dz = FixedMath.toRaw(1966);
        work.extra.x = FixedMath.add(dx, work.extra.x);
        work.extra.z = FixedMath.add(dz, work.extra.z);
    }

    private boolean needsAdjust() {
        int pct = MathUtil.randomShort((short) 0, (short) 100);
        // phase selects a pair of table entries: phase 1 reads entries 2 and 3, and phase 2 reads
        // 4 and 5, so table needs at least six entries.
        int d0 = FixedMath.normalizeValue(FixedMath.shiftLeftFixed(table.getAt(phase * 2), 16));
        int d1 = FixedMath.normalizeValue(FixedMath.shiftLeftFixed(table.getAt(phase * 2 + 1), 16));
        // threshold starts from d0 and moves by a term built from work.limit and the d0 and d1
        // pair. The adjustment fires when the random percentage exceeds threshold shifted right by
        // 16.
        int target = FixedMath.normalizeValue(FixedMath.divide(100, FixedMath.subtract(d0, d1)));

        int threshold = FixedMath.normalizeValue(FixedMath.multiply(100, work.limit));
        threshold = FixedMath.normalizeValue(FixedMath.mulShifted(threshold, 16, target));
        threshold = FixedMath.normalizeValue(FixedMath.add(FixedMath.normalizeValue(d0), threshold));

        return pct > FixedMath.shiftRight(16, threshold);
    }

    private int computePhase() {
        int level = GameState.getCurrentLevel();
        int phase = 1;
        FrameStats input = GameApp.current().getInput();

        // A total of 5 or less keeps phase 1. Otherwise a hit ratio above 66 gives 2 and one of 33
        // or below gives 0; for example, ratio 50 keeps 1.
        if (input.getTotal(level) > 5) {
            int ratio = input.getHitRatio(level);
            if (ratio > 66) phase = 2;
            else if (ratio <= 33) phase = 0;
        }

        return phase;
    }

    private boolean canMove(Actor from, Actor to, CellHasher goal) {
        return isValidMove(from, to, goal, true);
    }

    /**
     * radius is a squared distance. distHi is the point's squared distance to the end, distOut its
     * squared distance to the start, and distN the segment's squared length.
     */
    private boolean overlaps(int startX, int startZ, int endX, int endZ, int pointX, int pointZ, int radius) {
        int lenHi = FixedMath.normalizeValue(FixedMath.subtract(pointX, endX));
        int lenLo = FixedMath.normalizeValue(FixedMath.subtract(pointZ, endZ));
        int squareHi = FixedMath.square(16, lenHi);
        int distHi = FixedMath.add(
                FixedMath.square(16, lenLo),
                squareHi);
        distHi = FixedMath.normalizeValue(distHi);

        int lenHi2 = FixedMath.normalizeValue(FixedMath.subtract(startX, pointX));
        int lenLo2 = FixedMath.normalizeValue(FixedMath.subtract(startZ, pointZ));
        int squareHi2 = FixedMath.square(16, lenHi2);
        int distOut = FixedMath.add(
                FixedMath.square(16, lenLo2),
                squareHi2);
        distOut = FixedMath.normalizeValue(distOut);

        if (FixedMath.isLess(radius, distHi) || FixedMath.isLess(radius, distOut)) {
            return true;
        }

        int dxN = FixedMath.normalizeValue(FixedMath.subtract(startX, endX));
        int dzN = FixedMath.normalizeValue(FixedMath.subtract(startZ, endZ));
        int squareN = FixedMath.square(16, dxN);
        int distN = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, dzN), squareN));
        if (FixedMath.isLess(radius, distN)) {
            return false;
        }

        // normStart is (start minus end)·(start minus point) and normEnd is (end minus start)·(end
        // minus point); both are positive only when the point projects inside the segment.
        int backX = FixedMath.normalizeValue(FixedMath.subtract(endX, startX));
        int backZ = FixedMath.normalizeValue(FixedMath.subtract(endZ, startZ));
        int toPointX = FixedMath.normalizeValue(FixedMath.subtract(endX, pointX));
        int toPointZ = FixedMath.normalizeValue(FixedMath.subtract(endZ, pointZ));
        int normScale = FixedMath.mulShifted(dxN, 16, lenHi2);
        int normStart = FixedMath.normalizeValue(FixedMath.add(
                FixedMath.mulShifted(dzN, 16, lenLo2),
                normScale));
        int backScale = FixedMath.mulShifted(backX, 16, toPointX);
        int normEnd = FixedMath.normalizeValue(FixedMath.add(
                FixedMath.mulShifted(backZ, 16, toPointZ),
                backScale));

        // The point must lie between both segment ends
        if (FixedMath.isPositive(normStart) != FixedMath.isPositive(normEnd)) {
            return false;
        }

        // By the law of cosines, spread equals minus twice normStart, and the final test combines
        // it with the square root of distN and with distOut.
        int spread = FixedMath.subtract(distHi, FixedMath.add(distN, distOut));
        return FixedMath.isAtMost(radius, FixedMath.normalizeValue(FixedMath.subtract(
                FixedMath.square(16, FixedMath.normalizeValue(FixedMath.divideShifted(
                        FixedMath.scaleLeft(1, FixedMath.sqrtFixed(16, distN)), 16, spread))),
                distOut)));
    }

    /**
     * Returns true when live is empty or required is strictly below live.limit. For example, limit
     * 5 accepts 4 but not 5, so a tie keeps the first record.
     */
    private static boolean isCompatible(int required, SessionState live) {
        return !live.dirty || FixedMath.isGreater(live.limit, required);
    }

    /**
     * Multiplies two leg scores from evaluate and then applies toRaw(62259). The forward chain,
     * with the edge point before the piece, also scales its first leg by toRaw(45875).
     */
    private int scoreCandidate(Actor from, Actor actor, Actor slot, Window window, boolean forward) {
        Watchdog.tick();
        Watchdog.tick();

        if (forward) {
            int cost = evaluate(from, actor, (CellHasher) slot, false);
            int path = evaluate(actor, slot, window, true);
            cost = FixedMath.mulShifted(FixedMath.toRaw(45875), 16, cost);
            path = FixedMath.normalizeValue(FixedMath.mulShifted(path, 16, cost));
            return FixedMath.mulShifted(FixedMath.toRaw(62259), 16, path);
        }

        int cost = evaluate(from, slot, actor, true);
        int path = evaluate(slot, actor, window, false);
        cost = FixedMath.normalizeValue(FixedMath.mulShifted(path, 16, cost));
        return FixedMath.mulShifted(FixedMath.toRaw(62259), 16, cost);
    }

    /**
     * A piece with targetWin scores powerOfTwo(16) for its own target and zero for any other.
     * Otherwise the term is computeCost through probe when forward (probe on the ray from actor
     * toward slot), or computeCost minus 180 (fixed). pair then maps it with the from-to-actor and
     * actor-to-slot distances, and evaluateInverse gives the score. Forward calls overwrite probe.
     */
    private int evaluate(Actor from, Actor actor, CellHasher slot, boolean forward) {
        if (actor.targetWin != null) {
            if (actor.targetWin == slot) {
                return FixedMath.powerOfTwo(16);
            }
            return FixedMath.zero();
        }

        int reward;
        Watchdog.tick();

        if (forward) {
            computeDelta(actor, slot, probe);
            reward = computeCost(from, probe, (CellHasher) actor);
        } else {
            reward = FixedMath.shiftLeftFixed(180, 16);
            reward = FixedMath.subtract(computeCost(from, actor, slot), reward);
        }

        int drift = FixedMath.normalizeValue(PuzzleBoard.pieceDistance(from, actor));
        int view = FixedMath.normalizeValue(PuzzleBoard.pieceDistance(actor, slot));
        reward = FixedMath.normalizeValue(pair.computeTable(reward, drift, view));
        return FixedMath.normalizeValue(pair.evaluateInverse(reward));
    }

    private void commitMove() {
        PuzzleBoard board = GameApp.current().getScores().state.stateView;
        stream.setPhaseB(FixedMath.zero());
        stream.setPhaseC(FixedMath.zero());

        boolean skipSearch = shouldSkipSearch();
        // With the search skipped, applyPosition places the piece and the counter is
        // powerOfTwo(16). Otherwise, if isModeValid, piece 0 goes to work.count and work.position,
        // the shooter coordinates saved by fillRecord, and the counter takes work.offset.
        if (skipSearch) {
            applyPosition();
        } else if (isModeValid()) {
            board.placePiece(0, work.count, work.position, false, false);
        }

        if (skipSearch) {
            stream.counter = FixedMath.powerOfTwo(16);
        } else {
            stream.counter = work.offset;
            // needsAdjust and applyTweak must run before finishMove so that any nudge is already
            // in extra when finishMove reads it.
            if (needsAdjust()) {
                applyTweak();
            } else {
                stream.setOffset(FixedMath.zero(), FixedMath.zero());
            }
            finishMove();
        }
    }

    /**
     * Builds ab as to minus from and cb as to minus goal, then passes their dot product with the
     * product of their lengths through SlotUtil.finalizeValue. If either vector has zero length,
     * the product is zero and shiftLeftFixed(180, 16) is returned before any division.
     */
    private int computeCost(Actor from, Actor to, CellHasher goal) {
        int ax = FixedMath.normalizeValue(from.offsetX);
        int az = FixedMath.normalizeValue(from.offsetY);
        int bx = FixedMath.normalizeValue(to.offsetX);
        int bz = FixedMath.normalizeValue(to.offsetY);
        int cx = FixedMath.normalizeValue(goal.offsetX);
        int cz = FixedMath.normalizeValue(goal.offsetY);
        int abx = FixedMath.normalizeValue(FixedMath.subtract(bx, ax));
        int abz = FixedMath.normalizeValue(FixedMath.subtract(bz, az));
        int acx = FixedMath.normalizeValue(FixedMath.subtract(bx, cx));
        int acz = FixedMath.normalizeValue(FixedMath.subtract(bz, cz));
        int pathX = FixedMath.mulShifted(acx, 16, abx);
        int pathZ = FixedMath.normalizeValue(FixedMath.add(
                FixedMath.mulShifted(acz, 16, abz),
                pathX));

        int aLen = FixedMath.square(16, abx);
        int aLenX = FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                FixedMath.add(FixedMath.square(16, abz), aLen)));
        int cLen = FixedMath.square(16, acx);
        int total = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.normalizeValue(FixedMath.sqrtFixed(16,
                FixedMath.add(FixedMath.square(16, acz), cLen))), 16, aLenX));

        if (FixedMath.isEqual(FixedMath.zero(), total)) {
            return FixedMath.shiftLeftFixed(180, 16);
        }

        return FixedMath.multiplyShifted(16, FixedMath.normalizeValue(SlotUtil.finalizeValue(
                FixedMath.normalizeValue(FixedMath.divideShifted(total, 16, pathZ)))));
    }

    /**
     * buffer becomes the point on the ray from actor toward slot, and extra the vector from it
     * back to from. Setting dirty last makes later isCompatible calls compare against this record.
     */
    private void recordStepInto(int dist, Actor from, Actor actor, CellHasher slot, SessionState out) {
        fillRecord(dist, from, actor, slot, out);
        computeDelta(actor, slot, out.buffer);
        computeOffsets(from, out.buffer, out.extra);
        out.dirty = true;
    }

    private void recordStep(int dist, Actor from, Actor actor, CellHasher slot, Actor dest, boolean forward, PlaceholderScreen bestState) {
        fillRecord(dist, from, actor, slot, bestState);
        // Forward paths store the edge point dest directly; other paths compute the point from
        // actor toward dest, as recordStepInto does.
        if (forward) {
            bestState.buffer.setCurrentPosition(dest.offsetX, dest.sizeY, dest.offsetY);
        } else {
            computeDelta(actor, (CellHasher) dest, bestState.buffer);
        }
        computeOffsets(from, bestState.buffer, bestState.extra);
        bestState.dirty = true;
    }

    /**
     * limit holds the raw cost that isCompatible compares, offset is scaleValue(dist), status is
     * the target piece's depth, and count and position are the shooter's coordinates. mode is
     * slot.kind for an empty slot; otherwise slot must be a Window and its index is used. The
     * depths and indices up to 15 used here fit the byte casts.
     */
    private void fillRecord(int dist, Actor from, Actor actor, CellHasher slot, SessionState out) {
        out.offset = scaleValue(dist);
        out.limit = dist;
        out.status = (byte) actor.getDepth();
        out.count = from.offsetX;
        out.position = from.offsetY;
        out.mode = slot.isEmpty()
                ? (byte) slot.kind
                : (byte) ((Window) slot).index;
        out.buffer.setDepth(actor.getDepth());
    }

    // Finds the point on the edge picked by the walker's mode where a path between both points turns
    private boolean tryStep(int fx, int fz, int tx, int tz, RandomWalker walker, Actor outSlot) {
        PuzzleBoard board = GameApp.current().getScores().state.stateView;
        // Modes 2 and 3 measure offsetY against bottomBound or rightBound and take the offsetX
        // distance as span. Every other mode measures offsetX against leftBound (mode 0) or
        // topBound and takes the offsetY distance as span.
        int mode = walker.mode;
        Watchdog.tick();
        Watchdog.tick();
        Watchdog.tick();
        Watchdog.tick();
        int bound;
        int nearGap;
        int farGap;
        int span;

        if (mode == 2 || mode == 3) {
            bound = (mode == 2) ? board.bottomBound : board.rightBound;
            nearGap = FixedMath.absolute(FixedMath.subtract(bound, fz));
            farGap = FixedMath.absolute(FixedMath.subtract(bound, tz));
            span = FixedMath.absolute(FixedMath.subtract(fx, tx));
        } else {
            bound = (mode == 0) ? board.leftBound : board.topBound;
            nearGap = FixedMath.absolute(FixedMath.subtract(bound, fx));
            farGap = FixedMath.absolute(FixedMath.subtract(bound, tx));
            span = FixedMath.absolute(FixedMath.subtract(fz, tz));
        }

        // A point lying on the bound gives a zero gap, and no turning point is produced.
        if (FixedMath.isEqual(FixedMath.zero(), nearGap)
                || FixedMath.isEqual(FixedMath.zero(), farGap)) {
            return false;
        }

        Watchdog.tick();
        Watchdog.tick();
        Watchdog.tick();
        Watchdog.tick();
        int farShare;
        int nearShare;

        // Whichever gap is larger, one share is span divided through the gap ratio plus
        // powerOfTwo(16), and the other share is that one minus span.
        if (FixedMath.isGreater(nearGap, farGap)) {
            int gap = FixedMath.divideShifted(farGap, 16, nearGap);
            gap = FixedMath.add(gap, FixedMath.powerOfTwo(16));
            farShare = FixedMath.divideShifted(gap, 16, span);
            nearShare = FixedMath.subtract(farShare, span);
        } else {
            int gap = FixedMath.divideShifted(nearGap, 16, farGap);
            gap = FixedMath.add(gap, FixedMath.powerOfTwo(16));
            nearShare = FixedMath.divideShifted(gap, 16, span);
            farShare = FixedMath.subtract(nearShare, span);
        }

        Watchdog.tick();
        Watchdog.tick();

        // The result sits on the chosen bound line, shifted from fx or tx along the other axis by
        // one of the shares, depending on how the two points are ordered.
        if (mode == 2 || mode == 3) {
            boolean forward = FixedMath.isLess(tx, fx);
            int dx = forward ? FixedMath.add(nearShare, fx) : FixedMath.add(farShare, tx);
            outSlot.setCurrentPosition(dx, Actor.getFlagMask(), bound);
        } else {
            boolean backward = FixedMath.isLess(tz, fz);
            int dz = backward ? FixedMath.add(nearShare, fz) : FixedMath.add(farShare, tz);
            outSlot.setCurrentPosition(bound, Actor.getFlagMask(), dz);
        }

        return true;
    }

    private int costOf(Actor from, Actor actor, CellHasher dest) {
        return evaluate(from, actor, dest, true);
    }

    /**
     * Returns powerOfTwo(16) plus value times minus half(16). A zero cost gives powerOfTwo(16),
     * and larger costs give smaller offsets.
     */
    private int scaleValue(int value) {
        int pathValue = FixedMath.normalizeValue(FixedMath.negate(FixedMath.half(16)));
        return FixedMath.add(
                FixedMath.normalizeValue(FixedMath.powerOfTwo(16)),
                FixedMath.mulShifted(value, 16, pathValue));
    }

    @Override
    public final void onReset() {
        phase = computePhase();
    }

    @Override
    public final void onTick() {
        // commitMove reads the work record that searchBest has just filled, so the two calls must
        // stay in this order.
        searchBest();
        commitMove();
        GameApp.current().getScores().state.active = true;
    }
}

/**
 * Chooses a target cell and route when a turn stops, scores each option with fixed-point geometry,
 * and writes the chosen direction and strength into the inherited buffer. onStop runs searchBest.
 * searchBest fills best with direct one-step options, may replace that with a two-step option from
 * searchRange, and falls back to refineAll's edge-split options only when nothing else was found.
 * applyResult then turns best into buffer settings. Every search reads the shared board from
 * GameScreen2's startLevel, rejects options through isViable, scores them through
 * measureCostWithOffset, and lets isAcceptable decide whether a new cost replaces the one held.
 * scratch and alternate are shared work bodies that many helpers overwrite, and bind must run
 * before a search because costPair and table come from the bound frame.
 */
public final class BlockOptimizer extends CursorTarget {
    /**
     * Compared with the direct angle measure in isViable when no offset point is used; it is
     * shifted by 16 before the comparison.
     */
    private static final int HOMING_CUTOFF = 90;
    /**
     * Passed through FixedMath.toRaw to weight the first leg of a swapped two-leg route in
     * combinedCost.
     */
    private static final int REFINE_THRESHOLD = 45875;
    /**
     * Size of the candidates pool, which collectCandidates fills from index 0 upward.
     */
    private static final int PERSISTENT_MARGIN = 78;
    /**
     * Returned by measureCost, shifted by 16, when either vector has zero length, and subtracted
     * from the direct measure in measureCostWithOffset.
     */
    private static final int SNAP_TOLERANCE = 180;
    /**
     * Upper bound given to RandomUtil.randomShort for the random tail in setDefaults.
     */
    private static final short SKEW_MAX = 31457;
    /**
     * Converted with toRaw and squared to give the radius for the segment-against-cell tests in
     * hasBlockingOverlap.
     */
    private static final int CELL_RADIUS_FIXED = 3724;
    /**
     * Slot handed in by bind; its payload supplies costPair and table, and release returns it to
     * the effects manager.
     */
    public SlotEntry frame;
    /**
     * Best option found so far; dirty marks that it holds a real result, and speedX holds the cost
     * that isAcceptable compares.
     */
    public Particle best;
    /**
     * Shared work body: computeDelta writes offset points here for cost, viability and
     * persistent-mode placement, so each reader must follow its own computeDelta call.
     */
    public PhysicsBody scratch = new PhysicsBody(18);
    /**
     * Receives the edge split point that trySplitCandidate writes during refineAll; fillAlternate
     * then reads its position.
     */
    public PhysicsBody alternate = new PhysicsBody(18);
    /**
     * Reused pool for searchRange; every collectCandidates call overwrites it, and only the first
     * count entries it returns are current.
     */
    public Particle[] candidates = Particle.createArray(PERSISTENT_MARGIN);
    /**
     * Holds per-level pairs that needsRefine reads at level*2 and level*2+1.
     */
    public IntBuffer table;
    /**
     * Scores and adjusts the angle and the two distances in measureCostWithOffset; built in bind
     * and cleared in release.
     */
    public PaletteTable costPair;
    /**
     * Set by onStart and used by needsRefine to pick its pair of table entries.
     */
    public int level = 1;

    /**
     * Clears best through reset, so the first search treats it as empty and accepts any valid
     * candidate.
     */
    public BlockOptimizer(int rank) {
        super(rank);
        this.best = new Particle();
        reset();
    }

    /**
     * Payload items 0 and 1 become the two columns of costPair and item 2 becomes table; the frame
     * stays referenced until release.
     */
    @Override
    public final void bind(SlotEntry entry) {
        this.frame = entry;
        IntBuffer colA = IntBuffer.fromObject(this.frame.payload.getItem(0));
        IntBuffer colB = IntBuffer.fromObject(this.frame.payload.getItem(1));
        this.table = IntBuffer.fromObject(this.frame.payload.getItem(2));
        this.costPair = new PaletteTable(colA, colB);
    }

    /**
     * Returns the frame to the effects manager only while one is held; a second call finds frame
     * null and only clears costPair again.
     */
    @Override
    public final void release() {
        if (frame != null) {
            GameScreen2.getInstance2().getEffects().releaseFrame(frame);
            frame = null;
        }
        this.costPair = null;
    }

    @Override
    public final boolean isBlocked() {
        return true;
    }

    /**
     * Resets level at every start, so needsRefine reads the pair at table elements 2 and 3.
     */
    @Override
    public final void onStart() {
        this.level = defaultLevel();
    }

    /**
     * The order matters: searchBest must fill best before applyResult reads it, and the finished
     * flag is raised only after the result has been applied.
     */
    @Override
    public final void onStop() {
        searchBest();
        applyResult();
        GameScreen2.getInstance2().getSettings().startLevel.finished = true;
    }

    /**
     * Chooses the cell range lo..hi, then fills best in three tiers: direct options from
     * scanCandidates, a two-step option from searchRange when the range holds more than one cell,
     * and refineAll's edge-split options only if neither tier produced anything.
     */
    private void searchBest() {
        int lo = 1;
        int hi = 15;
        GameState state = GameScreen2.getInstance2().getSettings().startLevel;
        Arena arena = state.board;
        int idx = this.mode;
        RoundState ctrl = state.controller;
        int total = GameState.getCount();
        // When GameState.getCount() is 0 or 1 the range narrows by mode: mode 0 stops at cell 7
        // and mode 1 starts at cell 9. If the mode's own slot is free, or mode is -1 with both
        // slots free, the range collapses to cell 8 alone. Example: count 1, mode 1 and slot 1 not
        // free give lo 9 and hi 15.
        if (total == 0 || total == 1) {
            boolean first = ctrl.isFree(0);
            boolean second = ctrl.isFree(1);
            boolean own;
            if (idx == 0) {
                own = first;
                hi = 7;
            } else {
                own = second;
                if (idx == 1) {
                    lo = 9;
                }
            }
            if (own || idx == -1 && first && second) {
                lo = 8;
                hi = 8;
            }
        }
        // Cell 0 is the lead that every option is measured from.
        PhysicsBody apex = arena.getCell(0);
        scanCandidates(apex, lo, hi, this.best);
        Particle winner = new Particle();
        // A single-cell range has no second cell for a two-step route, so searchRange is skipped.
        if (lo != hi) {
            searchRange(lo, hi, winner);
            // The two-step result replaces best only when isAcceptable prefers its cost over the
            // direct one already held.
            if (winner.dirty && isAcceptable(winner.speedX, this.best)) {
                this.best.copyFrom(winner);
            }
        }
        // EmptyScreen is passed where a Particle is expected, so it is a Particle subtype. Its
        // result replaces best unconditionally, even when refineAll leaves it not dirty.
        if (!this.best.dirty) {
            EmptyScreen combo = new EmptyScreen();
            refineAll(apex, lo, hi, combo);
            this.best.copyFrom(combo);
        }
    }

    /**
     * For every active cell i in range, collects direct options measured from that cell, then uses
     * each one as a second leg. The route runs from the lead to cell i and on to the candidate's
     * cell, and its cost combines the lead-to-i cost with the candidate's stored speedX.
     */
    private void searchRange(int lo, int hi, Particle winner) {
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        PhysicsBody lead = arena.getCell(0);
        for (int i = lo; i <= hi; i++) {
            if (isActiveBlock(i)) {
                PhysicsBody center = arena.getCell(i);
                int count = collectCandidates(center, lo, hi, this.candidates);
                for (int step = 0; step < count; step++) {
                    Particle cand = this.candidates[step];
                    PhysicsBody mover = arena.getCell(i);
                    // cand.layer was set in fillCandidate to the state of the mover chosen in
                    // collectCandidates.
                    PhysicsBody anchor = arena.getCell(cand.layer);
                    // In persistent mode outside stage 2, cell 0 is repositioned before
                    // validation. computeDelta must run first because adjustOffset reads scratch.
                    if (!usesSecondaryMode() && isPersistent()) {
                        computeDelta(mover, cand.path, this.scratch);
                        adjustOffset(mover);
                    }
                    if (isValid(lead, mover, anchor)) {
                        int raw = costOf(lead, mover, anchor);
                        int floor = FixedMath.normalizeValue(raw);
                        int scoreVal = FixedMath.normalizeValue(cand.speedX);
                        // Multiplying by the candidate's cost makes a route only as good as both
                        // legs together. winner's path becomes the offset from cell i toward the
                        // candidate's own path point.
                        raw = FixedMath.normalizeValue(FixedMath.mulShifted(scoreVal, 16, floor));
                        if (isAcceptable(raw, winner)) {
                            fillRefinedCandidate(raw, lead, mover, cand.path, winner);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills pool from index 0 with every valid direct option measured from lead. It tries each
     * enabled cell in range other than lead's state against all six patterns and returns how many
     * slots it filled; entries past that count keep older data.
     */
    private int collectCandidates(PhysicsBody lead, int lo, int hi, Particle[] pool) {
        int count = 0;
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        for (int i = lo; i <= hi; i++) {
            // Cell 8 is skipped unless it is the whole range, as in the collapsed single-cell case
            // of searchBest.
            if (lo == hi || i != 8) {
                PhysicsBody mover = arena.getCell(i);
                if (mover.isEnabled() && lead.getState() != i) {
                    for (int j = 0; j < 6; j++) {
                        Segment pattern = arena.getPattern(j);
                        if (isValid(lead, mover, pattern)) {
                            int cost = costOf(lead, mover, pattern);
                            Particle slot = pool[count];
                            fillRefinedCandidate(cost, lead, mover, pattern, slot);
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Fallback search that, for each active cell and pattern, tries routing through each of four
     * arena segments. checkAlternate splits the cell-to-pattern leg at a segment edge,
     * checkCandidate splits the lead-to-offset leg, and each viable split is scored with
     * combinedCost.
     */
    private void refineAll(PhysicsBody lead, int lo, int hi, EmptyScreen combo) {
        // Starts empty, so the first acceptable split is always stored.
        combo.dirty = false;
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        for (int i = lo; i <= hi; i++) {
            if (lead.getState() != i && isActiveBlock(i)) {
                PhysicsBody mover = arena.getCell(i);
                for (int j = 0; j < 6; j++) {
                    Segment pattern = arena.getPattern(j);
                    if (!usesSecondaryMode() && isPersistent()) {
                        computeDelta(mover, pattern, this.scratch);
                        adjustOffset(mover);
                    }
                    for (int seg = 0; seg < 4; seg++) {
                        PhysicsBody tmp = this.alternate;
                        RandomTimer segInfo = arena.getSegment(seg);
                        // When the split is not viable but nothing has been stored yet, a split
                        // point that classifies as 7 with no blocking overlap between lead and
                        // mover is still recorded. It gets zero cost, and speedY is set from
                        // threeQuarters(16).
                        if (checkAlternate(lead, mover, segInfo, pattern, tmp)) {
                            int insert = combinedCost(lead, tmp, mover, pattern, false);
                            int loc = FixedMath.normalizeValue(insert);
                            if (isAcceptable(loc, combo)) {
                                fillAlternate(loc, lead, mover, pattern, tmp, false, combo);
                            }
                        } else if (!combo.dirty && !hasBlockingOverlap(lead, mover) && arena.classifyDelta(tmp.originX, tmp.originY) == 7) {
                            fillAlternate(FixedMath.zero(), lead, mover, pattern, tmp, false, combo);
                            combo.speedY = FixedMath.threeQuarters(16);
                        }
                        // The swapped variant reuses tmp, and checkCandidate may overwrite it with
                        // its own split point before the classification below reads it.
                        if (checkCandidate(lead, segInfo, mover, pattern, tmp)) {
                            int combined = combinedCost(lead, tmp, mover, pattern, true);
                            int loc2 = FixedMath.normalizeValue(combined);
                            if (isAcceptable(loc2, combo)) {
                                fillAlternate(loc2, lead, mover, pattern, tmp, true, combo);
                            }
                        } else if (!combo.dirty && arena.classifyDelta(tmp.originX, tmp.originY) == 7) {
                            fillAlternate(FixedMath.zero(), lead, mover, pattern, tmp, true, combo);
                            combo.speedY = FixedMath.threeQuarters(16);
                        }
                    }
                }
            }
        }
    }

    /**
     * Direct one-step search: for each active cell in range other than lead's state, tries all six
     * patterns and stores in winner each option that isAcceptable prefers. winner starts empty, so
     * the first valid option is always kept.
     */
    private void scanCandidates(PhysicsBody lead, int lo, int hi, Particle winner) {
        winner.dirty = false;
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        for (int i = lo; i <= hi; i++) {
            if (lead.getState() != i && isActiveBlock(i)) {
                PhysicsBody mover = arena.getCell(i);
                for (int j = 0; j < 6; j++) {
                    Segment pattern = arena.getPattern(j);
                    if (!usesSecondaryMode() && isPersistent()) {
                        computeDelta(mover, pattern, this.scratch);
                        adjustOffset(mover);
                    }
                    if (isValid(lead, mover, pattern)) {
                        int measured = costOf(lead, mover, pattern);
                        int loc = FixedMath.normalizeValue(measured);
                        if (isAcceptable(loc, winner)) {
                            fillRefinedCandidate(loc, lead, mover, pattern, winner);
                        }
                    }
                }
            }
        }
        FixedMath.isAtMost(FixedMath.zero(), winner.speedX);
    }

    /**
     * True when best holds nothing yet; otherwise returns FixedMath.isGreater(best.speedX,
     * newMask). Every search uses this one comparison to decide whether to replace its held
     * option.
     */
    private static boolean isAcceptable(int newMask, Particle best) {
        return !best.dirty || FixedMath.isGreater(best.speedX, newMask);
    }

    /**
     * Derives the speedY that fillCandidate writes from the cost: powerOfTwo(16) plus the product,
     * via mulShifted, of the cost and the negated half(16).
     */
    private int makeMask(int index) {
        int raw = FixedMath.normalizeValue(FixedMath.negate(FixedMath.half(16)));
        return FixedMath.add(FixedMath.normalizeValue(FixedMath.powerOfTwo(16)), FixedMath.mulShifted(index, 16, raw));
    }

    /**
     * Marks best empty and zeroes its cost.
     */
    private void reset() {
        this.best.dirty = false;
        this.best.speedX = FixedMath.zero();
    }

    /**
     * Copies the cost into speedX and its mask into speedY, the mover's state into layer, and the
     * lead's origin into startTime and energy, which applyResult later uses to place cell 0. kind
     * comes from width for solid footprints and from kindCode otherwise, so every non-solid
     * footprint passed here must be a Segment or the cast fails.
     */
    private void fillCandidate(int currentIdx, PhysicsBody lead, PhysicsBody mover, Footprint offset, Particle result) {
        result.speedY = makeMask(currentIdx);
        result.speedX = currentIdx;
        result.layer = (byte) mover.getState();
        result.startTime = lead.originX;
        result.energy = lead.originY;
        byte b = offset.isSolid() ? (byte) offset.width : (byte) ((Segment) offset).kindCode;
        result.kind = b;
        result.path.setSensorMask(mover.getState());
    }

    /**
     * Adds the route geometry: path becomes the offset point from mover toward offset, and matrix
     * gets the direction from that point to lead. dirty then marks result as filled.
     */
    private void fillRefinedCandidate(int currentIdx, PhysicsBody lead, PhysicsBody mover, Footprint offset, Particle result) {
        fillCandidate(currentIdx, lead, mover, offset, result);
        computeDelta(mover, offset, result.path);
        setVector(lead, result.path, result.matrix);
        result.dirty = true;
    }

    /**
     * Works like fillRefinedCandidate, but the path goes through snap: with snapForward the path
     * is the snap point itself, otherwise it is the offset from mover toward snap.
     */
    private void fillAlternate(int currentIdx, PhysicsBody lead, PhysicsBody mover, Footprint offset, PhysicsBody snap, boolean snapForward, EmptyScreen combo) {
        fillCandidate(currentIdx, lead, mover, offset, combo);
        if (snapForward) {
            combo.path.setPosition(snap.originX, snap.originY);
        } else {
            computeDelta(mover, snap, combo.path);
        }
        setVector(lead, combo.path, combo.matrix);
        combo.dirty = true;
    }

    /**
     * The searches always score with the offset point; the direct form appears only inside
     * combinedCost.
     */
    private int costOf(PhysicsBody lead, PhysicsBody mover, Footprint offset) {
        return measureCostWithOffset(lead, mover, offset, true);
    }

    /**
     * Stage 2 disables the persistent repositioning in the searches and makes applyResult finish
     * the turn without committing a direction.
     */
    private static boolean usesSecondaryMode() {
        return GameScreen2.getInstance2().getSettings().startLevel.controller.stage == 2;
    }

    /**
     * Cost of reaching anchor through mover as seen from lead. A mover locked onto a target skips
     * the geometry: it scores powerOfTwo(16) for that target and zero for any other. Otherwise the
     * angle term and the lead-to-mover and mover-to-anchor distances go through costPair.score and
     * then costPair.adjust.
     */
    private int measureCostWithOffset(PhysicsBody lead, PhysicsBody mover, Footprint anchor, boolean useOffset) {
        if (mover.target != null) {
            if (mover.target == anchor) {
                return FixedMath.powerOfTwo(16);
            }
            return FixedMath.zero();
        }
        FixedMath.checkpoint();
        int angle;
        // With useOffset the angle is measured at the offset point, which overwrites scratch;
        // without it the raw measure is shifted down by SNAP_TOLERANCE.
        if (useOffset) {
            computeDelta(mover, anchor, this.scratch);
            angle = measureCost(lead, this.scratch, mover);
        } else {
            int straight = FixedMath.shiftLeftFixed(SNAP_TOLERANCE, 16);
            angle = FixedMath.subtract(measureCost(lead, mover, anchor), straight);
        }
        int toMover = FixedMath.normalizeValue(Arena.distance(lead, mover));
        int toAnchor = FixedMath.normalizeValue(Arena.distance(mover, anchor));
        int score = FixedMath.normalizeValue(this.costPair.score(angle, toMover, toAnchor));
        return FixedMath.normalizeValue(this.costPair.adjust(score));
    }

    /**
     * Cost of a two-leg route through snap: the two leg costs are multiplied and then scaled by
     * toRaw(62259). swapped puts snap before mover and weights the first leg by REFINE_THRESHOLD;
     * otherwise mover comes first and snap is the offset target of its leg.
     */
    private int combinedCost(PhysicsBody lead, PhysicsBody snap, PhysicsBody mover, Segment pattern, boolean swapped) {
        FixedMath.checkpoint();
        FixedMath.checkpoint();
        int c1;
        int c2;
        if (swapped) {
            int first = measureCostWithOffset(lead, snap, mover, false);
            c2 = measureCostWithOffset(snap, mover, pattern, true);
            c1 = FixedMath.mulShifted(FixedMath.toRaw(REFINE_THRESHOLD), 16, first);
        } else {
            c1 = measureCostWithOffset(lead, mover, snap, true);
            c2 = measureCostWithOffset(mover, snap, pattern, false);
        }
        int product = FixedMath.normalizeValue(FixedMath.mulShifted(c2, 16, c1));
        return FixedMath.mulShifted(FixedMath.toRaw(62259), 16, product);
    }

    /**
     * Rejects a leg from lead through mover to anchor. A mover with a target is viable only toward
     * that target and only with a clear lead-to-mover segment. Otherwise the checks depend on
     * useOffset, and the leg also needs a clear mover-to-anchor segment.
     */
    private boolean isViable(PhysicsBody lead, PhysicsBody mover, Footprint anchor, boolean useOffset) {
        boolean ok = true;
        Segment virtual = mover.target;
        if (virtual != null) {
            if (virtual != anchor) {
                ok = false;
            } else if (hasBlockingOverlap(lead, mover)) {
                ok = false;
            }
        } else {
            // With useOffset the offset point's step must pass the comparisons with the arena's
            // four limits, its angle measure must pass the 100-unit comparison, and the
            // lead-to-offset segment must be clear; scratch is left holding that point.
            if (useOffset) {
                computeDelta(mover, anchor, this.scratch);
                Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
                if (FixedMath.isLess(arena.lowerLimit, this.scratch.stepX) || FixedMath.isGreater(arena.upperLimit, this.scratch.stepX) || FixedMath.isLess(arena.defaultSpeed, this.scratch.stepY) || FixedMath.isGreater(arena.rightLimit, this.scratch.stepY)) {
                    ok = false;
                } else {
                    int dist = measureCost(lead, this.scratch, mover);
                    if (FixedMath.isLess(FixedMath.shiftLeftFixed(100, 16), dist) || hasBlockingOverlap(lead, this.scratch)) {
                        ok = false;
                    }
                }
            } else {
                // The direct form compares the angle measure with HOMING_CUTOFF and needs a clear
                // lead-to-mover segment.
                int costVal = FixedMath.normalizeValue(measureCost(lead, mover, anchor));
                if (FixedMath.isAtLeast(FixedMath.shiftLeftFixed(HOMING_CUTOFF, 16), costVal) || hasBlockingOverlap(lead, mover)) {
                    ok = false;
                }
            }
            if (ok && hasBlockingOverlap(mover, anchor)) {
                ok = false;
            }
        }
        return ok;
    }

    private boolean isValid(PhysicsBody lead, PhysicsBody mover, Footprint anchor) {
        return isViable(lead, mover, anchor, true);
    }

    /**
     * Validates routing the lead-to-offset leg through a segment edge. alt receives the split
     * point, which must classify as 7, and both the lead-to-alt and the alt-to-target legs must be
     * viable; the second isViable call overwrites scratch.
     */
    private boolean checkCandidate(PhysicsBody lead, RandomTimer seg, PhysicsBody target, Footprint anchor, PhysicsBody alt) {
        computeDelta(target, anchor, this.scratch);
        boolean split = trySplitCandidate(lead.stepX, lead.stepY, this.scratch.stepX, this.scratch.stepY, seg, alt);
        int code = GameScreen2.getInstance2().getSettings().startLevel.board.classifyDelta(alt.stepX, alt.stepY);
        if (!split || code != 7 || !isViable(lead, alt, target, false)) {
            return false;
        }
        return !isViable(alt, target, anchor, true) ? false : true;
    }

    /**
     * Validates splitting the target-to-pattern leg at a segment edge. alt receives the split
     * point, which must classify as 7, and both lead through target to alt and target through alt
     * to pattern must be viable.
     */
    private boolean checkAlternate(PhysicsBody lead, PhysicsBody target, RandomTimer seg, Segment pattern, PhysicsBody alt) {
        boolean split = trySplitCandidate(target.stepX, target.stepY, pattern.originX, pattern.originY, seg, alt);
        int code = GameScreen2.getInstance2().getSettings().startLevel.board.classifyDelta(alt.stepX, alt.stepY);
        if (!split || code != 7) {
            return false;
        }
        computeDelta(target, alt, this.scratch);
        if (!isViable(lead, target, alt, true)) {
            return false;
        }
        return !isViable(target, alt, pattern, false) ? false : true;
    }

    /**
     * Finds where the path from start to end meets the arena edge chosen by seg.side. Sides 0 and
     * 1 are edges of fixed x at lowerLimit and upperLimit, and any side other than 0, 2 or 3 also
     * uses upperLimit. Sides 2 and 3 are edges of fixed y at defaultSpeed and rightLimit. The
     * method returns false and leaves result untouched when either endpoint lies on the edge.
     */
    private boolean trySplitCandidate(int startX, int startY, int endX, int endY, RandomTimer seg, PhysicsBody result) {
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        int side = seg.side;
        FixedMath.checkpoint();
        FixedMath.checkpoint();
        FixedMath.checkpoint();
        FixedMath.checkpoint();
        int edge;
        int nearGap;
        int farGap;
        int span;
        // For fixed-x edges the gaps are the horizontal distances to the edge and the span is the
        // vertical distance between the endpoints; for fixed-y edges the roles swap.
        if (side != 2 && side != 3) {
            if (side == 0) {
                edge = arena.lowerLimit;
            } else {
                edge = arena.upperLimit;
            }
            nearGap = FixedMath.abs(FixedMath.subtract(edge, startX));
            farGap = FixedMath.abs(FixedMath.subtract(edge, endX));
            span = FixedMath.abs(FixedMath.subtract(startY, endY));
        } else {
            if (side == 2) {
                edge = arena.defaultSpeed;
            } else {
                edge = arena.rightLimit;
            }
            nearGap = FixedMath.abs(FixedMath.subtract(edge, startY));
            farGap = FixedMath.abs(FixedMath.subtract(edge, endY));
            span = FixedMath.abs(FixedMath.subtract(startX, endX));
        }
        // The point on the edge splits the span in proportion to the two gaps
        if (!FixedMath.isEqual(FixedMath.zero(), nearGap) && !FixedMath.isEqual(FixedMath.zero(), farGap)) {
            FixedMath.checkpoint();
            FixedMath.checkpoint();
            FixedMath.checkpoint();
            FixedMath.checkpoint();
            int toEnd;
            int toStart;
            // The larger gap decides which portion is derived first, and the other portion is its
            // difference from the span. Example: gaps 2 and 6 take the else branch, since nearGap
            // is not greater.
            if (FixedMath.isGreater(nearGap, farGap)) {
                toEnd = FixedMath.divideShifted(FixedMath.add(FixedMath.divideShifted(farGap, 16, nearGap), FixedMath.powerOfTwo(16)), 16, span);
                toStart = FixedMath.subtract(toEnd, span);
            } else {
                toStart = FixedMath.divideShifted(FixedMath.add(FixedMath.divideShifted(nearGap, 16, farGap), FixedMath.powerOfTwo(16)), 16, span);
                toEnd = FixedMath.subtract(toStart, span);
            }
            FixedMath.checkpoint();
            FixedMath.checkpoint();
            int x;
            int y;
            // The split coordinate is offset from whichever endpoint the inner branch picks, and
            // the other coordinate is the edge itself, so the point always lies on the edge.
            if (side != 2 && side != 3) {
                if (FixedMath.isLess(endY, startY)) {
                    y = FixedMath.add(toStart, startY);
                } else {
                    y = FixedMath.add(toEnd, endY);
                }
                x = edge;
            } else {
                if (FixedMath.isLess(endX, startX)) {
                    x = FixedMath.add(toStart, startX);
                } else {
                    x = FixedMath.add(toEnd, endX);
                }
                y = edge;
            }
            result.setPosition(x, y);
            return true;
        }
        return false;
    }

    /**
     * Places result on the line from source toward anchor. The vector from source to anchor is
     * scaled by a factor taken from its squared length divided by the squared default radius and
     * then square-rooted, and the scaled vector is added to source. When the two points coincide,
     * result lands at source and the division is skipped.
     */
    private void computeDelta(PhysicsBody source, Footprint anchor, PhysicsBody result) {
        int srcX = FixedMath.normalizeValue(source.originX);
        int srcY = FixedMath.normalizeValue(source.originY);
        int dstX = FixedMath.normalizeValue(anchor.originX);
        int dstY = FixedMath.normalizeValue(anchor.originY);
        int lx = FixedMath.normalizeValue(FixedMath.subtract(srcX, dstX));
        int ly = FixedMath.normalizeValue(FixedMath.subtract(srcY, dstY));
        int negLx = FixedMath.normalizeValue(FixedMath.negate(lx));
        int negLy = FixedMath.normalizeValue(FixedMath.negate(ly));
        int sqrLen = FixedMath.square(16, negLx);
        sqrLen = FixedMath.add(FixedMath.square(16, negLy), sqrLen);
        sqrLen = FixedMath.normalizeValue(sqrLen);
        if (FixedMath.isEqual(FixedMath.zero(), sqrLen)) {
            result.setPosition(srcX, srcY);
            return;
        }
        sqrLen = FixedMath.divideShifted(sqrLen, 16, FixedMath.square(16, PhysicsBody.getDefaultRadius()));
        sqrLen = FixedMath.sqrtFixed(16, sqrLen);
        int norm = FixedMath.normalizeValue(sqrLen);
        int scaledX = FixedMath.normalizeValue(FixedMath.mulShifted(norm, 16, negLx));
        int scaledY = FixedMath.normalizeValue(FixedMath.mulShifted(norm, 16, negLy));
        int x = FixedMath.add(scaledX, srcX);
        x = FixedMath.normalizeValue(x);
        int y = FixedMath.add(scaledY, srcY);
        y = FixedMath.normalizeValue(y);
        result.setPosition(x, y);
    }

    /**
     * Writes the direction from target to source into the x and z of dir and sets y to zero; the
     * board's second coordinate maps to z.
     */
    private static void setVector(PhysicsBody source, PhysicsBody target, Vec3 dir) {
        int srcX = FixedMath.normalizeValue(source.originX);
        int srcY = FixedMath.normalizeValue(source.originY);
        int dstX = FixedMath.normalizeValue(target.originX);
        int dstY = FixedMath.normalizeValue(target.originY);
        dir.x = FixedMath.subtract(srcX, dstX);
        dir.y = FixedMath.zero();
        dir.z = FixedMath.subtract(srcY, dstY);
        dir.y = FixedMath.zero();
    }

    /**
     * Angle measure at target between the vectors start-to-end and ref-to-end. It forms their dot
     * product and the product of their lengths, divides the two, rounds with TextUtil.roundValue
     * and scales the result with multiplyShifted.
     */
    private int measureCost(PhysicsBody source, PhysicsBody target, Footprint anchor) {
        int startX = FixedMath.normalizeValue(source.originX);
        int startY = FixedMath.normalizeValue(source.originY);
        int endX = FixedMath.normalizeValue(target.originX);
        int endY = FixedMath.normalizeValue(target.originY);
        int refX = FixedMath.normalizeValue(anchor.originX);
        int refY = FixedMath.normalizeValue(anchor.originY);
        int dx = FixedMath.normalizeValue(FixedMath.subtract(endX, startX));
        int dy = FixedMath.normalizeValue(FixedMath.subtract(endY, startY));
        int rx = FixedMath.normalizeValue(FixedMath.subtract(endX, refX));
        int ry = FixedMath.normalizeValue(FixedMath.subtract(endY, refY));
        int dot = FixedMath.mulShifted(rx, 16, dx);
        dot = FixedMath.add(FixedMath.mulShifted(ry, 16, dy), dot);
        dot = FixedMath.normalizeValue(dot);
        int lenSq = FixedMath.square(16, dx);
        lenSq = FixedMath.add(FixedMath.square(16, dy), lenSq);
        int dist = FixedMath.sqrtFixed(16, lenSq);
        dist = FixedMath.normalizeValue(dist);
        int lensq2 = FixedMath.square(16, rx);
        lensq2 = FixedMath.add(FixedMath.square(16, ry), lensq2);
        int lensqrt2 = FixedMath.sqrtFixed(16, lensq2);
        lensqrt2 = FixedMath.normalizeValue(lensqrt2);
        int dir2 = FixedMath.mulShifted(lensqrt2, 16, dist);
        dir2 = FixedMath.normalizeValue(dir2);
        // A zero-length vector has no angle, so the fixed SNAP_TOLERANCE value is returned instead
        // of dividing by zero.
        if (FixedMath.isEqual(FixedMath.zero(), dir2)) {
            return FixedMath.shiftLeftFixed(SNAP_TOLERANCE, 16);
        }
        int cosVal = FixedMath.divideShifted(dir2, 16, dot);
        cosVal = FixedMath.normalizeValue(cosVal);
        cosVal = TextUtil.roundValue(cosVal);
        cosVal = FixedMath.normalizeValue(cosVal);
        return FixedMath.multiplyShifted(16, cosVal);
    }

    /**
     * A cell counts only when it is enabled on the board and the round controller allows its slot.
     */
    private static boolean isActiveBlock(int slot) {
        GameState state = GameScreen2.getInstance2().getSettings().startLevel;
        return state.board.getCell(slot).isEnabled() && state.controller.isAllowed(slot);
    }

    /**
     * Segment-against-point test for segment a-b and point c with squared radius radsq. It
     * computes the squared distances c-b, a-c and a-b and may return early after comparing radsq
     * with them. It then requires the dot products at a and at b to share a sign, and finally
     * compares radsq with a value built from the three squared distances.
     */
    private boolean intersects(int ax, int ay, int bx, int by, int cx, int cy, int radsq) {
        int dbx = FixedMath.normalizeValue(FixedMath.subtract(cx, bx));
        int dby = FixedMath.normalizeValue(FixedMath.subtract(cy, by));
        int dbsq = FixedMath.square(16, dbx);
        dbsq = FixedMath.add(FixedMath.square(16, dby), dbsq);
        dbsq = FixedMath.normalizeValue(dbsq);
        int acx = FixedMath.normalizeValue(FixedMath.subtract(ax, cx));
        int acy = FixedMath.normalizeValue(FixedMath.subtract(ay, cy));
        int acsq = FixedMath.square(16, acx);
        acsq = FixedMath.add(FixedMath.square(16, acy), acsq);
        acsq = FixedMath.normalizeValue(acsq);
        if (FixedMath.isLess(radsq, dbsq) || FixedMath.isLess(radsq, acsq)) {
            return true;
        }
        int bcx = FixedMath.normalizeValue(FixedMath.subtract(ax, bx));
        int bcy = FixedMath.normalizeValue(FixedMath.subtract(ay, by));
        int calsq = FixedMath.square(16, bcx);
        calsq = FixedMath.add(FixedMath.square(16, bcy), calsq);
        calsq = FixedMath.normalizeValue(calsq);
        if (FixedMath.isLess(radsq, calsq)) {
            return false;
        }
        int sideA = FixedMath.normalizeValue(FixedMath.subtract(bx, ax));
        int sideAY = FixedMath.normalizeValue(FixedMath.subtract(by, ay));
        int sideB = FixedMath.normalizeValue(FixedMath.subtract(bx, cx));
        int sideBY = FixedMath.normalizeValue(FixedMath.subtract(by, cy));
        int dotb1 = FixedMath.mulShifted(bcx, 16, acx);
        dotb1 = FixedMath.add(FixedMath.mulShifted(bcy, 16, acy), dotb1);
        dotb1 = FixedMath.normalizeValue(dotb1);
        int dotacb = FixedMath.mulShifted(sideA, 16, sideB);
        dotacb = FixedMath.add(FixedMath.mulShifted(sideAY, 16, sideBY), dotacb);
        dotacb = FixedMath.normalizeValue(dotacb);
        // Different signs at the two ends mean c projects outside the segment, so the answer is
        // decided without the projection step.
        if (FixedMath.isPositive(dotb1) != FixedMath.isPositive(dotacb)) {
            return false;
        }
        // Combines the three squared distances as in the law of cosines to get the projection of c
        // onto the segment, squares it and subtracts acsq before the final comparison with radsq.
        int diff = FixedMath.subtract(dbsq, FixedMath.add(calsq, acsq));
        diff = FixedMath.divideShifted(FixedMath.scaleLeft(1, FixedMath.sqrtFixed(16, calsq)), 16, diff);
        diff = FixedMath.normalizeValue(diff);
        diff = FixedMath.square(16, diff);
        diff = FixedMath.subtract(diff, acsq);
        diff = FixedMath.normalizeValue(diff);
        return FixedMath.isAtMost(radsq, diff);
    }

    /**
     * True when the segment from b1 to b2 passes near any enabled cell from 15 down to 1 whose
     * index matches neither width, or near the midCf or endCf step point of any of the six
     * patterns. The first hit ends the search, and cell 0 is never tested.
     */
    private boolean hasBlockingOverlap(PhysicsBody b1, Footprint b2) {
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        int s0x = FixedMath.normalizeValue(b1.originX);
        int s0y = FixedMath.normalizeValue(b1.originY);
        int s1x = FixedMath.normalizeValue(b2.originX);
        int s1y = FixedMath.normalizeValue(b2.originY);
        int diam = FixedMath.toRaw(CELL_RADIUS_FIXED);
        int radsq = FixedMath.square(16, diam);
        for (int i = 15; i > 0; i--) {
            if (b1.width != i && b2.width != i) {
                PhysicsBody cell = arena.getCell(i);
                if (cell.isEnabled()) {
                    int cx = cell.originX;
                    int cy = cell.originY;
                    if (intersects(s0x, s0y, s1x, s1y, cx, cy, radsq)) {
                        return true;
                    }
                }
            }
        }
        // Pattern points use the search radius instead of the cell radius.
        int rad = PhysicsBody.getSearchRadius();
        int detectsq = FixedMath.square(16, rad);
        for (int j = 5; j >= 0; j--) {
            Segment pattern = arena.getPattern(j);
            Footprint arm1 = pattern.midCf;
            Footprint arm2 = pattern.endCf;
            int x1 = FixedMath.normalizeValue(arm1.stepX);
            int y1 = FixedMath.normalizeValue(arm1.stepY);
            int x2 = FixedMath.normalizeValue(arm2.stepX);
            int y2 = FixedMath.normalizeValue(arm2.stepY);
            if (intersects(s0x, s0y, s1x, s1y, x1, y1, detectsq) || intersects(s0x, s0y, s1x, s1y, x2, y2, detectsq)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves cell 0 with placeCell to a position computed from anchor and scratch, taking the
     * first-stage flag from the controller. scratch must already hold the point that computeDelta
     * produced for this mover.
     */
    private void adjustOffset(Footprint anchor) {
        boolean firstStage = GameScreen2.getInstance2().getSettings().startLevel.controller.stage == 0;
        int ax = FixedMath.normalizeValue(anchor.originX);
        int ay = FixedMath.normalizeValue(anchor.originY);
        int sx = FixedMath.normalizeValue(this.scratch.originX);
        int sy = FixedMath.normalizeValue(this.scratch.originY);
        int dx = FixedMath.normalizeValue(FixedMath.subtract(ax, sx));
        int dy = FixedMath.normalizeValue(FixedMath.subtract(ay, sy));
        int x = FixedMath.normalizeValue(FixedMath.add(dx, sx));
        int y = FixedMath.normalizeValue(FixedMath.add(dy, sy));
        GameScreen2.getInstance2().getSettings().startLevel.board.placeCell(0, x, y, firstStage, true);
    }

    /**
     * Turns best into buffer settings. Stage 2 finishes the turn and sets counter to
     * powerOfTwo(16) without committing. Otherwise counter takes best's mask, then either
     * setDefaults adds random variation or tail is zeroed, and commit applies the rotation.
     */
    private void applyResult() {
        Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
        FixedMath.zero();
        FixedMath.zero();
        boolean offsetFirst = usesSecondaryMode();
        if (offsetFirst) {
            finishTurn();
        } else if (isPersistent()) {
            // startTime and energy hold the lead's origin that fillCandidate copied, so cell 0
            // returns to where the chosen option was measured from.
            arena.placeCell(0, this.best.startTime, this.best.energy, false, false);
        }
        if (offsetFirst) {
            this.buffer.counter = FixedMath.powerOfTwo(16);
            return;
        }
        this.buffer.counter = this.best.speedY;
        if (needsRefine()) {
            setDefaults();
        } else {
            FixedMath.zero();
            this.buffer.tail = FixedMath.zero();
        }
        commit();
    }

    /**
     * Applies best's direction to the buffer. When matrix.chunkAt(16) is zero, the direction is
     * rebuilt as the vector from cell best.layer to best.path, scaled by the reciprocal of its
     * length. Otherwise the matrix is scaled by that chunk value.
     */
    private void commit() {
        int rolled = FixedMath.normalizeValue(this.best.matrix.chunkAt(16));
        if (FixedMath.isEqual(FixedMath.zero(), rolled)) {
            Arena arena = GameScreen2.getInstance2().getSettings().startLevel.board;
            Footprint source = this.best.path;
            Footprint dest = arena.getCell(this.best.layer);
            int sx = FixedMath.normalizeValue(source.originX);
            int sy = FixedMath.normalizeValue(source.originY);
            int dx = FixedMath.normalizeValue(dest.originX);
            int dy = FixedMath.normalizeValue(dest.originY);
            int dlx = FixedMath.normalizeValue(FixedMath.subtract(sx, dx));
            int dly = FixedMath.normalizeValue(FixedMath.subtract(sy, dy));
            FixedMath.checkpoint();
            FixedMath.checkpoint();
            int x = FixedMath.square(16, dlx);
            x = FixedMath.add(FixedMath.square(16, dly), x);
            x = FixedMath.sqrtFixed(16, x);
            x = FixedMath.normalizeValue(x);
            x = FixedMath.reciprocalOf(16, x);
            dlx = FixedMath.mulShifted(x, 16, dlx);
            dly = FixedMath.mulShifted(x, 16, dly);
            this.best.matrix.x = dlx;
            this.best.matrix.y = FixedMath.zero();
            this.best.matrix.z = dly;
            this.best.matrix.y = FixedMath.zero();
            this.buffer.applyRotation(this.best.matrix);
            return;
        }
        this.buffer.applyRotation(this.best.matrix.scaleCombine(rolled, 16));
    }

    /**
     * Random gate that draws cap from RandomUtil.randomShort(0, 100) and returns true when cap
     * exceeds a threshold. The threshold starts at the level's first table value, adds 100 times
     * best's cost scaled by a factor from the pair's difference and 100, and is then shifted right
     * by 16. With level 1 the pair is elements 2 and 3.
     */
    private boolean needsRefine() {
        short cap = RandomUtil.randomShort((short) 0, (short) 100);
        int hi = FixedMath.normalizeValue(FixedMath.shiftLeftFixed(this.table.getElement(this.level * 2), 16));
        int lo = FixedMath.normalizeValue(FixedMath.shiftLeftFixed(this.table.getElement((this.level * 2) + 1), 16));
        int bandwidth2 = FixedMath.subtract(hi, lo);
        bandwidth2 = FixedMath.divide(100, bandwidth2);
        bandwidth2 = FixedMath.normalizeValue(bandwidth2);
        int eBand = hi;
        eBand = FixedMath.normalizeValue(eBand);
        int skew3 = FixedMath.multiply(100, this.best.speedX);
        skew3 = FixedMath.normalizeValue(skew3);
        skew3 = FixedMath.mulShifted(skew3, 16, bandwidth2);
        int gate = eBand;
        gate = FixedMath.add(gate, skew3);
        gate = FixedMath.normalizeValue(gate);
        gate = FixedMath.shiftRight(16, gate);
        return cap > gate;
    }

    private static int defaultLevel() {
        return 1;
    }

    /**
     * Adds random variation: tail gets a random value bounded by SKEW_MAX through toRaw, and fixed
     * offsets from toRaw(1311) and toRaw(1966) are added to the matrix's x and z before commit
     * uses it.
     */
    private void setDefaults() {
        int skew = FixedMath.toRaw(RandomUtil.randomShort((short) 0, SKEW_MAX));
        int phase = FixedMath.toRaw(32768);
        phase = FixedMath.add(FixedMath.toRaw(-16384), phase);
        this.buffer.tail = skew;
        int vertX = FixedMath.toRaw(1311);
        int vertZ = FixedMath.toRaw(1966);
        this.best.matrix.x = FixedMath.add(vertX, this.best.matrix.x);
        this.best.matrix.z = FixedMath.add(vertZ, this.best.matrix.z);
    }
}

/**
 * Builds a short path of up to three segments on a PuzzleBoard. The segments are stored as rows of
 * stepMatrix in FixedMath values whose multiplies and divides use a shift of 16, and callers read
 * them through getStepValue. computeSegment starts row 0 at piece 0's offset. It then either steps
 * along the normalised target or, when directed, clips the move to the board's nearest hit,
 * searches the held pieces for one the segment reaches, and bends the path through applyCorrection
 * or refineSegment. The scratch vectors, flags and cursor are shared by these helpers, and
 * finalizeFlags runs last.
 */
public final class RouteSolver {

    /**
     * Scratch vector. evaluateCost overwrites it on every call, and buildLinkInfo uses it as the
     * hit output, so its contents are only meaningful right after one of those calls.
     */
    public Vec3 tempEdge;
    public Actor cursor;
    public int endHash;
    public int startHash;
    /**
     * startEdge and workEdge receive projectEdge's parallel and perpendicular parts, which
     * refineSegment and applyCorrection read right after the call.
     */
    public Vec3 startEdge;
    /**
     * Reset at the start of every computeSegment. Index 0 starts true and may be cleared by
     * finalizeFlags. Index 1 starts true and is cleared by applyCorrection. Index 2 starts false
     * and is set when applyCorrection considers a third row.
     */
    public boolean[] flagsSet;
    /**
     * startBound and bestStartX are set once in the constructor from board slots. clampEndpoints
     * uses them as the reference point that rows are rebased around.
     */
    public int startBound;
    public boolean reversed;
    public Vec3 workEdge;
    /**
     * Length of the current best segment. It is first taken from the clipped row 0 and replaced
     * for each piece scanForBest accepts.
     */
    public int bestCost;
    public int bestStartX;
    /**
     * Rows 0 to 2 are used, each holding startX, startY, endX, endY. Only the first depthCount
     * rows are meaningful after computeSegment.
     */
    public int[][] stepMatrix;
    /**
     * Read in two places: rangeLimit picks the larger base when this is set, and finalizeFlags
     * calls clampEndpoints for rows it does not extend.
     */
    public boolean useAlternate;
    public PuzzleBoard grid;
    /**
     * Number of rows in use, 1 to 3 once computeSegment returns.
     */
    public int depthCount;

    /**
     * Slots 0 and 1 feed the x pair (startBound and startHash), and slots 2 and 3 feed the y pair
     * (bestStartX and endHash). Each pair mixes the two spans with Actor.getFlagMask(), and these
     * results replace the emptyValue placeholders set just above.
     */
    public RouteSolver(PuzzleBoard grid) {
        this.stepMatrix = FixedMath.randomMatrix(3, 4);
        this.flagsSet = new boolean[3];
        this.grid = grid;
        this.tempEdge = new Vec3(FixedMath.zero());
        this.startEdge = new Vec3(FixedMath.zero());
        this.workEdge = new Vec3(FixedMath.zero());
        this.startBound = FixedMath.emptyValue();
        this.bestStartX = FixedMath.emptyValue();
        this.startHash = FixedMath.emptyValue();
        this.endHash = FixedMath.emptyValue();
        this.bestCost = FixedMath.emptyValue();
        this.cursor = new Actor(17);
        int span0 = FixedMath.normalizeValue(grid.getSlot(0).value);
        int span1 = FixedMath.normalizeValue(grid.getSlot(1).value);
        int span2 = FixedMath.normalizeValue(grid.getSlot(2).value);
        int span3 = FixedMath.normalizeValue(grid.getSlot(3).value);
        this.startBound = FixedMath.add(FixedMath.shiftRightArith(1, span1), span0);
        this.bestStartX = FixedMath.add(FixedMath.shiftRightArith(1, span3), span2);
        int lower1 = FixedMath.subtract(Actor.getFlagMask(), span1);
        this.startHash = FixedMath.shiftRightArith(1, FixedMath.subtract(FixedMath.add(Actor.getFlagMask(), span0), lower1));
        int lower3 = FixedMath.subtract(Actor.getFlagMask(), span3);
        this.endHash = FixedMath.shiftRightArith(1, FixedMath.subtract(FixedMath.add(Actor.getFlagMask(), span2), lower3));
    }

    /**
     * Takes step numbers, not array indices. Step 2 reads flagsSet[1], step 3 reads flagsSet[2],
     * and any other number, including 1, is reported as set.
     */
    public final boolean isFlagSet(int index) {
        if (index == 2) {
            return this.flagsSet[1];
        } else if (index == 3) {
            return this.flagsSet[2];
        }
        return true;
    }

    public final boolean hasFirstFlag() {
        return this.flagsSet[0];
    }

    /**
     * Fills stepMatrix rows as (startX, startY, endX, endY) and sets depthCount to the number of
     * rows in use. Undirected input becomes a unit direction scaled by Actor.getAxisMask() with a single
     * row; directed input is probed, checked against other bodies and corrected.
     */
    public final void computeSegment(Vec3 target, boolean directed) {
        CellHasher startCell = this.grid.getPiece(0);
        // raw is the fixed scale for the directed probe's length. The undirected branch uses
        // Actor.getAxisMask() instead.
        int raw = FixedMath.toRaw(196608);
        this.flagsSet[1] = true;
        this.flagsSet[2] = false;
        this.flagsSet[0] = true;
        // Only x and z of target are used. A target of (3, 5, 4) gives the same unit direction
        // (0.6, 0.8) as (3, 0, 4), and that direction is then scaled by the axis mask.
        if (!directed) {
            int targetX = FixedMath.normalizeValue(target.x);
            int targetZ = FixedMath.normalizeValue(target.z);
            int sqX = FixedMath.square(16, targetX);
            int invLen = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, targetZ), sqX))));
            int dirX = FixedMath.mulShifted(invLen, 16, targetX);
            int dirZ = FixedMath.mulShifted(invLen, 16, targetZ);
            this.stepMatrix[0][0] = startCell.offsetX;
            this.stepMatrix[0][1] = startCell.offsetY;
            this.stepMatrix[0][2] = FixedMath.add(FixedMath.mulShifted(Actor.getAxisMask(), 16, dirX), startCell.offsetX);
            this.stepMatrix[0][3] = FixedMath.add(FixedMath.mulShifted(Actor.getAxisMask(), 16, dirZ), startCell.offsetY);
            this.depthCount = 1;
            this.reversed = false;
        } else {
            this.stepMatrix[0][0] = startCell.offsetX;
            this.stepMatrix[0][1] = startCell.offsetY;
            // The end starts as the start plus target scaled by raw. buildLinkInfo then moves it
            // back to the nearest board hit.
            this.stepMatrix[0][2] = FixedMath.add(FixedMath.mulShifted(raw, 16, target.x), startCell.offsetX);
            this.stepMatrix[0][3] = FixedMath.add(FixedMath.mulShifted(raw, 16, target.z), startCell.offsetY);
            int offsetX;
            int offsetZ;
            this.depthCount = 0;
            // Must run before the offsets are taken, because it replaces row 0's end with the hit
            // point and sets depthCount to 1.
            RandomWalker timer = buildLinkInfo();
            offsetX = FixedMath.normalizeValue(FixedMath.subtract(this.stepMatrix[0][2], this.stepMatrix[0][0]));
            offsetZ = FixedMath.normalizeValue(FixedMath.subtract(this.stepMatrix[0][3], this.stepMatrix[0][1]));
            this.bestCost = evaluateCost(offsetX, offsetZ);
            this.reversed = true;
            // If the clipped length fails this fixed-threshold test, the move collapses: end
            // equals start, bestCost becomes zero, and reversed is cleared, so finalizeFlags will
            // not add an offset to row 0's end.
            if (FixedMath.isLess(FixedMath.toRaw(3855), this.bestCost)) {
                this.reversed = false;
                this.stepMatrix[0][2] = this.stepMatrix[0][0];
                this.stepMatrix[0][3] = this.stepMatrix[0][1];
                offsetX = FixedMath.zero();
                offsetZ = FixedMath.zero();
                this.bestCost = FixedMath.zero();
            }
            // A true result means a held piece was reached and rows 1 and possibly 2 hold piece
            // offsets. refineSegment runs only when no piece was reached and the cursor edge check
            // fails.
            boolean foundMatch = scanForBest();
            // The cursor position is set before isEdgeValid, which reads it.
            this.cursor.setCurrentPosition(this.stepMatrix[0][2], Actor.getFlagMask(), this.stepMatrix[0][3]);
            if (foundMatch) {
                applyCorrection(this.stepMatrix[0]);
            } else if (!isEdgeValid(timer.mode)) {
                refineSegment(this.stepMatrix[0], offsetX, offsetZ, target, timer);
            }
        }
        // Runs on both branches, once every row is final.
        finalizeFlags();
    }

    /**
     * Walks the rows from last to first and recomputes each length. Row 0 whose length passes the
     * isAtMost test against the flag mask is left as it is, and only flagsSet[0] is cleared. For
     * other rows, the flag mask is scaled by the row's unit direction. The start is moved by that
     * amount when the row is row 0, the next step's flag is clear, or reversed is set.
     */
    private void finalizeFlags() {
        for (int i = this.depthCount - 1; i >= 0; i--) {
            int[] row = this.stepMatrix[i];
            int offsetX = FixedMath.normalizeValue(FixedMath.subtract(row[2], row[0]));
            int offsetZ = FixedMath.normalizeValue(FixedMath.subtract(row[3], row[1]));
            int cost = FixedMath.normalizeValue(evaluateCost(offsetX, offsetZ));
            if (i != 0 || !FixedMath.isAtMost(Actor.getFlagMask(), cost)) {
                int scaleX = FixedMath.normalizeValue(Actor.getFlagMask());
                int scaleZ = FixedMath.normalizeValue(Actor.getFlagMask());
                // A zero-length row keeps the plain flag mask, which avoids dividing by a zero
                // cost.
                if (!FixedMath.isEqual(FixedMath.zero(), cost)) {
                    scaleX = FixedMath.divideShifted(cost, 16, FixedMath.mulShifted(offsetX, 16, scaleX));
                    scaleZ = FixedMath.divideShifted(cost, 16, FixedMath.mulShifted(offsetZ, 16, scaleZ));
                }
                if (i == 0 || !isFlagSet(i + 1) || this.reversed) {
                    row[0] = FixedMath.subtract(scaleX, row[0]);
                    row[1] = FixedMath.subtract(scaleZ, row[1]);
                } else {
                    scaleX = FixedMath.scaleLeft(1, scaleX);
                    scaleZ = FixedMath.scaleLeft(1, scaleZ);
                }
                // Only row 0 in reversed mode also moves its end. When useAlternate is set, the
                // other rows, and row 0 when not reversed, are clamped to the bounds instead.
                if (i == 0 && this.reversed) {
                    row[2] = FixedMath.add(scaleX, row[2]);
                    row[3] = FixedMath.add(scaleZ, row[3]);
                } else if (this.useAlternate) {
                    clampEndpoints(row);
                }
            } else {
                this.flagsSet[0] = false;
            }
        }
    }

    /**
     * findNearestHit writes the stopping point into tempEdge and returns the walker whose mode and
     * next values later drive isEdgeValid and refineSegment. The hit is copied into row 0 here,
     * before any evaluateCost call overwrites tempEdge.
     */
    private RandomWalker buildLinkInfo() {
        RandomWalker timer;
        Vec3 probe = this.tempEdge;
        timer = this.grid.findNearestHit(this.stepMatrix[0][0], this.stepMatrix[0][1],
                this.stepMatrix[0][2], this.stepMatrix[0][3], probe);
        this.depthCount = 1;
        this.stepMatrix[0][2] = probe.x;
        this.stepMatrix[0][3] = probe.z;
        return timer;
    }

    /**
     * Works in coordinates relative to the candidate. dxA and dyA refer to row 0's start, dxB and
     * dyB to its end, and diff to the segment between them. valid acts as a quadratic discriminant
     * built from the squared segment length, the squared start distance and their dot product,
     * compared against a fixed threshold. Only if it and both roots edgeLen and edgeLen2 pass
     * their range tests is row 0's end moved to the point given by edgeLen, and the method returns
     * true.
     */
    private boolean checkCandidate(Actor candidate) {
        int[] row = this.stepMatrix[0];
        int candX = FixedMath.normalizeValue(candidate.offsetX);
        int candY = FixedMath.normalizeValue(candidate.offsetY);
        int dxA = FixedMath.normalizeValue(FixedMath.subtract(candX, row[0]));
        int dyA = FixedMath.normalizeValue(FixedMath.subtract(candY, row[1]));
        int dxB = FixedMath.normalizeValue(FixedMath.subtract(candX, row[2]));
        int dyB = FixedMath.normalizeValue(FixedMath.subtract(candY, row[3]));
        int diffX = FixedMath.normalizeValue(FixedMath.subtract(dxA, dxB));
        int diffY = FixedMath.normalizeValue(FixedMath.subtract(dyA, dyB));
        int mixA = FixedMath.mulShifted(diffX, 16, dxA);
        int dotDiff = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(diffY, 16, dyA), mixA));
        int sqDiffX = FixedMath.square(16, diffX);
        int sqA = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, diffY), sqDiffX));
        int sqX2 = FixedMath.square(16, dxA);
        int sqB = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, dyA), sqX2));
        int sqDot = FixedMath.square(16, dotDiff);
        int valid = FixedMath.subtract(
                FixedMath.mulShifted(FixedMath.subtract(FixedMath.square(16, FixedMath.toRaw(3855)), sqB), 16, sqA),
                sqDot);
        valid = FixedMath.normalizeValue(valid);
        if (!FixedMath.isPositive(valid) || !FixedMath.isLess(FixedMath.zero(), dotDiff)
                || !FixedMath.isAtLeast(FixedMath.toRaw(2), valid)) {
            return false;
        }
        int mixB = FixedMath.mulShifted(diffX, 16, FixedMath.negate(dxA));
        int dotNeg = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(diffY, 16, FixedMath.negate(dyA)), mixB));
        int sqrtValid = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, valid));
        int edgeLen = FixedMath.divideShifted(sqA, 16, FixedMath.subtract(sqrtValid, dotNeg));
        int edgeLen2 = FixedMath.divideShifted(sqA, 16, FixedMath.add(sqrtValid, dotNeg));
        edgeLen = FixedMath.normalizeValue(edgeLen);
        edgeLen2 = FixedMath.normalizeValue(edgeLen2);
        if (FixedMath.isAtMost(FixedMath.powerOfTwo(16), edgeLen)
                && FixedMath.isAtLeast(FixedMath.zero(), edgeLen2)) {
            row[2] = FixedMath.add(candX, FixedMath.add(FixedMath.mulShifted(edgeLen, 16, diffX), dxA));
            row[3] = FixedMath.add(candY, FixedMath.add(FixedMath.mulShifted(edgeLen, 16, diffY), dyA));
            return true;
        }
        return false;
    }

    /**
     * Offsets the cursor's hashA or hashC by one flag mask on the axis chosen by orientation 0 to
     * 3; other values leave it in place. The edge is valid when classifyDirection does not return
     * 7 and neither block of that group matches at the cursor offset. This relies on
     * computeSegment having set the cursor position just before.
     */
    private boolean isEdgeValid(int orientation) {
        int px = FixedMath.normalizeValue(this.cursor.hashA);
        int py = FixedMath.normalizeValue(this.cursor.hashC);
        int nx = px;
        int ny = py;
        if (orientation == 0) {
            nx = FixedMath.subtract(Actor.getFlagMask(), px);
        } else if (orientation == 1) {
            nx = FixedMath.add(Actor.getFlagMask(), px);
        } else if (orientation == 2) {
            ny = FixedMath.subtract(Actor.getFlagMask(), py);
        } else if (orientation == 3) {
            ny = FixedMath.add(Actor.getFlagMask(), py);
        }
        int code = this.grid.classifyDirection(nx, ny);
        if (code == 7) {
            return false;
        }
        Window segment = this.grid.getGroup(code);
        int sx = FixedMath.normalizeValue(this.cursor.offsetX);
        int sy = FixedMath.normalizeValue(this.cursor.offsetY);
        return !(segment.headerBlock.matchesAt(sx, sy, FixedMath.square(16, Actor.getFlagMask()))
                || segment.bodyBlock.matchesAt(sx, sy, FixedMath.square(16, Actor.getFlagMask())));
    }

    /**
     * Checks pieces from the last one down to index 1, skipping piece 0 because it is the
     * segment's own start. checkCandidate may shorten row 0 even when the cost test then rejects
     * the piece, so later pieces are tested against the shortened segment.
     */
    private boolean scanForBest() {
        PuzzleBoard myDisplay = this.grid;
        boolean foundMatch = false;
        for (int i = myDisplay.pieceCount - 1; i > 0; i--) {
            Actor candidate = myDisplay.getPiece(i);
            if (!candidate.isHeld() || !checkCandidate(candidate)) {
                continue;
            }

            int[] row = this.stepMatrix[0];
            int[] row1 = this.stepMatrix[1];
            int[] row2 = this.stepMatrix[2];
            int offsetX = FixedMath.normalizeValue(
                    FixedMath.subtract(row[2], row[0])
            );

            int offsetZ = FixedMath.normalizeValue(
                    FixedMath.subtract(row[3], row[1])
            );
            int cost = FixedMath.normalizeValue(
                    evaluateCost(offsetX, offsetZ)
            );

            if (!FixedMath.isLess(this.bestCost, cost)) {
                continue;
            }

            // The first accepted piece gives two rows. A later one that meets the toRaw(655)
            // margin test first moves the previous piece's offset from row 1 into row 2 and gives
            // three rows.
            if (!foundMatch || !FixedMath.isAtMost(
                    FixedMath.add(FixedMath.toRaw(655), cost),
                    this.bestCost
            )) {
                this.depthCount = 2;
            } else {
                row2[0] = row1[0];
                row2[1] = row1[1];
                row2[2] = FixedMath.zero();
                row2[3] = FixedMath.zero();
                this.depthCount = 3;
            }

            foundMatch = true;
            row1[0] = candidate.offsetX;
            row1[1] = candidate.offsetY;
            row1[2] = FixedMath.zero();
            row1[3] = FixedMath.zero();
            this.bestCost = cost;
        }

        return foundMatch;
    }

    /**
     * Returns the larger of row 0's length offset by the fixed toRaw(43690) amount and
     * rangeLimit(), so the result is never below rangeLimit. Calling it overwrites tempEdge.
     */
    private int hashState() {
        int[] row = this.stepMatrix[0];
        int offsetX = FixedMath.normalizeValue(FixedMath.subtract(row[2], row[0]));
        int offsetZ = FixedMath.normalizeValue(FixedMath.subtract(row[3], row[1]));
        int cost = FixedMath.normalizeValue(evaluateCost(offsetX, offsetZ));
        return MathUtil.maxInt(FixedMath.normalizeValue(FixedMath.subtract(cost, FixedMath.toRaw(43690))), FixedMath.normalizeValue(rangeLimit()));
    }

    /**
     * The base is added before conversion: 1928 + 196608 = 198536 with useAlternate set, and 1928
     * + 6554 = 8482 without it.
     */
    private int rangeLimit() {
        int base = this.useAlternate ? 196608 : 6554;
        return FixedMath.toRaw(1928 + base);
    }

    /**
     * Rebases the row around startBound and bestStartX. On each axis whose end differs from its
     * start and crosses the plus or minus startHash (x) or endHash (y) bound, mixValues gives a
     * fraction. clamp keeps the smallest fraction, starting from one. Only the end is rewritten,
     * as the start plus clamp times the start-to-end difference, back in board coordinates.
     */
    private void clampEndpoints(int[] row) {
        int one = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
        int clamp = one;
        int prevX = FixedMath.normalizeValue(FixedMath.subtract(this.startBound, row[0]));
        int prevY = FixedMath.normalizeValue(FixedMath.subtract(this.bestStartX, row[1]));
        int nextX = FixedMath.normalizeValue(FixedMath.subtract(this.startBound, row[2]));
        int nextY = FixedMath.normalizeValue(FixedMath.subtract(this.bestStartX, row[3]));
        int dx = FixedMath.normalizeValue(FixedMath.zero());
        if (!FixedMath.isEqual(nextX, prevX)) {
            if (FixedMath.isGreater(this.startHash, nextX)) {
                dx = FixedMath.negate(this.startHash);
            } else if (FixedMath.isLess(FixedMath.negate(this.startHash), nextX)) {
                dx = this.startHash;
            }
        }
        if (!FixedMath.isEqual(FixedMath.zero(), dx)) {
            clamp = MathUtil.minInt(one, mixValues(prevX, nextX, dx));
            // Reset so that a y axis staying inside its bounds does not reuse the x bound.
            dx = FixedMath.zero();
        }
        if (!FixedMath.isEqual(nextY, prevY)) {
            if (FixedMath.isGreater(this.endHash, nextY)) {
                dx = FixedMath.negate(this.endHash);
            } else if (FixedMath.isLess(FixedMath.negate(this.endHash), nextY)) {
                dx = this.endHash;
            }
        }
        if (!FixedMath.isEqual(FixedMath.zero(), dx)) {
            clamp = MathUtil.minInt(clamp, mixValues(prevY, nextY, dx));
        }
        int sclX = FixedMath.add(FixedMath.mulShifted(clamp, 16, FixedMath.subtract(prevX, nextX)), prevX);
        row[2] = FixedMath.add(this.startBound, sclX);
        int sclY = FixedMath.add(FixedMath.mulShifted(clamp, 16, FixedMath.subtract(prevY, nextY)), prevY);
        row[3] = FixedMath.add(this.bestStartX, sclY);
    }

    /**
     * Gives the clamp fraction used by clampEndpoints: the difference of a and b divided by a
     * denominator that combines reference with the negated a.
     */
    private static int mixValues(int a, int b, int reference) {
        int denom = FixedMath.subtract(reference, FixedMath.negate(a));
        return FixedMath.divideShifted(FixedMath.subtract(a, b), 16, denom);
    }

    /**
     * Called from applyCorrection only when scanForBest filled three rows, so row 2 holds the
     * earlier piece's offset. The direction between row's end and row 2's start is reduced to unit
     * length. Row 2's end is then set from its start and that direction scaled by hashState(),
     * divided again by the direction's own length.
     */
    private void propagateDelta(int[] row) {
        int[] prev = this.stepMatrix[2];
        int offsetX = FixedMath.normalizeValue(FixedMath.subtract(prev[0], row[2]));
        int offsetZ = FixedMath.normalizeValue(FixedMath.subtract(prev[1], row[3]));
        int cost = FixedMath.normalizeValue(evaluateCost(offsetX, offsetZ));
        int scaleX = FixedMath.divideShifted(cost, 16, offsetX);
        int scaleZ = FixedMath.divideShifted(cost, 16, offsetZ);
        int nx = FixedMath.normalizeValue(scaleX);
        int nz = FixedMath.normalizeValue(scaleZ);
        int lenSq = FixedMath.square(16, nx);
        int distance = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, nz), lenSq)));
        int baseX = FixedMath.normalizeValue(prev[0]);
        int baseZ = FixedMath.normalizeValue(prev[1]);
        int targetX = FixedMath.divideShifted(distance, 16, FixedMath.mulShifted(hashState(), 16, nx));
        prev[2] = FixedMath.subtract(targetX, baseX);
        int targetZ = FixedMath.divideShifted(distance, 16, FixedMath.mulShifted(hashState(), 16, nz));
        prev[3] = FixedMath.subtract(targetZ, baseZ);
    }

    /**
     * Splits (dx, dz) along the direction (scaleX, scaleZ). With a unit direction (1, 0) and (dx,
     * dz) = (3, 4), dirOut is (3, 0) and targetOut is the part along z, of size 4.
     */
    private void projectEdge(int dx, int dz, int scaleX, int scaleZ, Vec3 dirOut, Vec3 targetOut) {
        int dxMixed = FixedMath.mulShifted(scaleX, 16, dx);
        int dzMixed = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(scaleZ, 16, dz), dxMixed));
        dirOut.x = FixedMath.mulShifted(dzMixed, 16, scaleX);
        dirOut.z = FixedMath.mulShifted(dzMixed, 16, scaleZ);
        targetOut.x = FixedMath.subtract(dirOut.x, dx);
        targetOut.z = FixedMath.subtract(dirOut.z, dz);
    }

    /**
     * Used when no piece was reached and the edge is blocked. The row 0 direction, or target
     * scaled by the flag mask when the bestCost test holds (including the collapsed case where
     * bestCost is zero), is projected onto the walker's next direction with y negated. The
     * difference of the perpendicular and parallel parts, shifted left by 3, then sets the
     * direction of row 1, which starts at row 0's end and has length hashState().
     */
    private void refineSegment(int[] row, int offsetX, int offsetZ, Vec3 target, RandomWalker timer) {
        int norm = FixedMath.normalizeValue(hashState());
        CellHasher cell = this.grid.getPiece(0);
        this.depthCount = 2;
        if (FixedMath.isAtMost(FixedMath.zero(), this.bestCost)) {
            offsetX = FixedMath.subtract(
                    FixedMath.add(FixedMath.mulShifted(Actor.getFlagMask(), 16, target.x), cell.offsetX),
                    row[0]);
            offsetZ = FixedMath.subtract(
                    FixedMath.add(FixedMath.mulShifted(Actor.getFlagMask(), 16, target.z), cell.offsetY),
                    row[1]);
            this.bestCost = evaluateCost(offsetX, offsetZ);
        }
        projectEdge(
                FixedMath.normalizeValue(FixedMath.divideShifted(this.bestCost, 16, offsetX)),
                FixedMath.normalizeValue(FixedMath.divideShifted(this.bestCost, 16, offsetZ)),
                FixedMath.normalizeValue(timer.nextX()),
                FixedMath.normalizeValue(FixedMath.negate(timer.nextY())),
                this.startEdge,
                this.workEdge);
        int stepX = FixedMath.normalizeValue(FixedMath.scaleLeft(3, FixedMath.add(this.workEdge.x, FixedMath.negate(this.startEdge.x))));
        int stepZ = FixedMath.normalizeValue(FixedMath.scaleLeft(3, FixedMath.add(this.workEdge.z, FixedMath.negate(this.startEdge.z))));
        int stepLen = FixedMath.normalizeValue(evaluateCost(stepX, stepZ));
        int fromX = FixedMath.normalizeValue(row[2]);
        int fromZ = FixedMath.normalizeValue(row[3]);
        int[] row2 = this.stepMatrix[this.depthCount - 1];
        row2[0] = fromX;
        row2[1] = fromZ;
        int scaledX = FixedMath.divideShifted(stepLen, 16, FixedMath.mulShifted(norm, 16, stepX));
        row2[2] = FixedMath.subtract(scaledX, fromX);
        int scaledZ = FixedMath.divideShifted(stepLen, 16, FixedMath.mulShifted(norm, 16, stepZ));
        row2[3] = FixedMath.subtract(scaledZ, fromZ);
    }

    /**
     * Bends the path at row 0's end toward row 1's start, which is the accepted piece. Row 1's
     * direction is row 0's component along the unit vector to that piece, falling back to the unit
     * vector itself when the ratio or dot test fails. Its length is hashState(). With two rows,
     * the perpendicular part may then add a third row of length rangeLimit() starting at row 0's
     * end.
     */
    private void applyCorrection(int[] row) {
        int norm = FixedMath.normalizeValue(hashState());
        int limit = FixedMath.normalizeValue(rangeLimit());
        this.flagsSet[1] = false;
        int[] row2 = this.stepMatrix[1];
        int[] row3 = this.stepMatrix[2];
        int toNextX = FixedMath.normalizeValue(FixedMath.subtract(row2[0], row[2]));
        int toNextZ = FixedMath.normalizeValue(FixedMath.subtract(row2[1], row[3]));
        int nextDist = FixedMath.normalizeValue(evaluateCost(toNextX, toNextZ));
        int nextDirX = FixedMath.divideShifted(nextDist, 16, toNextX);
        int nextDirZ = FixedMath.divideShifted(nextDist, 16, toNextZ);
        int workBiasX = FixedMath.normalizeValue(FixedMath.zero());
        int workBiasZ = FixedMath.normalizeValue(FixedMath.zero());
        int edgeBiasX = FixedMath.normalizeValue(FixedMath.zero());
        int edgeBiasZ = FixedMath.normalizeValue(FixedMath.zero());
        int segX = FixedMath.normalizeValue(FixedMath.subtract(row[2], row[0]));
        int segZ = FixedMath.normalizeValue(FixedMath.subtract(row[3], row[1]));
        int segLen = FixedMath.normalizeValue(evaluateCost(segX, segZ));
        projectEdge(segX, segZ, nextDirX, nextDirZ, this.startEdge, this.workEdge);
        int dirX = FixedMath.normalizeValue(FixedMath.add(edgeBiasX, this.startEdge.x));
        int dirZ = FixedMath.normalizeValue(FixedMath.add(edgeBiasZ, this.startEdge.z));
        int dirLen = FixedMath.normalizeValue(evaluateCost(dirX, dirZ));
        int projX = FixedMath.mulShifted(segX, 16, dirX);
        int projZ = FixedMath.mulShifted(segZ, 16, dirZ);
        int dot = FixedMath.normalizeValue(FixedMath.add(projZ, projX));
        int ratio = FixedMath.zero();
        // The ratio stays zero when either length is zero, which avoids dividing by zero.
        if (!FixedMath.isEqual(FixedMath.zero(), dirLen)) {
            if (!FixedMath.isEqual(FixedMath.zero(), segLen)) {
                ratio = FixedMath.divideShifted(segLen, 16, FixedMath.divideShifted(dirLen, 16, dot));
            }
        }
        int absRatio = FixedMath.absolute(FixedMath.normalizeValue(ratio));
        int chosenLen = dirLen;
        // fall back to the direction towards the next step when the projection is too steep or too short
        if (FixedMath.isLess(FixedMath.toRaw(11380), absRatio) || !FixedMath.isGreater(FixedMath.toRaw(2), dot)) {
            dirX = nextDirX;
            dirZ = nextDirZ;
            int nextSqX = FixedMath.square(16, nextDirX);
            chosenLen = FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, nextDirZ), nextSqX));
        }
        int originX = FixedMath.normalizeValue(row2[0]);
        int originZ = FixedMath.normalizeValue(row2[1]);
        int scaledX = FixedMath.divideShifted(chosenLen, 16, FixedMath.mulShifted(norm, 16, dirX));
        row2[2] = FixedMath.subtract(scaledX, originX);
        int scaledZ = FixedMath.divideShifted(chosenLen, 16, FixedMath.mulShifted(norm, 16, dirZ));
        row2[3] = FixedMath.subtract(scaledZ, originZ);
        // Three rows exist only when scanForBest kept an earlier piece in row 2, so that row is
        // re-aimed instead of building the perpendicular alternative.
        int depth = this.depthCount;
        if (depth != 2) {
            propagateDelta(row);
            return;
        }
        this.flagsSet[2] = true;
        int altX = FixedMath.normalizeValue(FixedMath.add(this.workEdge.x, workBiasX));
        int altZ = FixedMath.normalizeValue(FixedMath.add(this.workEdge.z, workBiasZ));
        int altLen = FixedMath.normalizeValue(evaluateCost(altX, altZ));
        int altProjX = FixedMath.mulShifted(segX, 16, altX);
        int altProjZ = FixedMath.mulShifted(segZ, 16, altZ);
        int altDot = FixedMath.normalizeValue(FixedMath.add(altProjZ, altProjX));
        if (FixedMath.isGreater(FixedMath.zero(), altLen) && FixedMath.isAtLeast(FixedMath.toRaw(2), altDot)) {
            int altRatio = FixedMath.zero();
            if (!FixedMath.isEqual(FixedMath.zero(), altLen)) {
                if (!FixedMath.isEqual(FixedMath.zero(), segLen)) {
                    int quotient = FixedMath.divideShifted(altLen, 16, altDot);
                    quotient = FixedMath.divideShifted(segLen, 16, quotient);
                    altRatio = FixedMath.absolute(quotient);
                }
            }
            int altAbs = FixedMath.normalizeValue(altRatio);
            if (FixedMath.isGreater(FixedMath.toRaw(11380), altAbs) && !FixedMath.isGreater(FixedMath.powerOfTwo(16), altAbs)) {
                int startX = FixedMath.normalizeValue(row[2]);
                int startZ = FixedMath.normalizeValue(row[3]);
                row3[0] = startX;
                row3[1] = startZ;
                int altScaledX = FixedMath.divideShifted(altLen, 16, FixedMath.mulShifted(limit, 16, altX));
                row3[2] = FixedMath.subtract(altScaledX, startX);
                int altScaledZ = FixedMath.divideShifted(altLen, 16, FixedMath.mulShifted(limit, 16, altZ));
                row3[3] = FixedMath.subtract(altScaledZ, startZ);
                this.depthCount = 3;
            }
        }
    }

    /**
     * Returns the magnitude of (dx, 0, dz), with tempEdge as scratch, so every call overwrites
     * tempEdge. For (3, 4) in fixed units the result is 5.
     */
    private int evaluateCost(int dx, int dz) {
        this.tempEdge.x = dx;
        this.tempEdge.y = FixedMath.zero();
        this.tempEdge.z = dz;
        return FixedMath.normalizeValue(this.tempEdge.magnitudeFixed());
    }

    // step is 1-based
    public final int getStepValue(int step, int column) {
        // Columns 0 and 1 are the row's start and columns 2 and 3 its end. Only steps 1 to
        // depthCount hold values from the latest computeSegment.
        return this.stepMatrix[step - 1][column];
    }
}

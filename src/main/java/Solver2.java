// represents the main path of movement from source actor to target.
public final class Solver2 {
    /**
     * Board that supplies the pieces, slot widths, nearest-hit queries and direction groups; piece
     * 0 is the source actor whose position starts the first segment.
     */
    public PuzzleBoard grid;

    /**
     * Up to three segments, one row each: start x, start z, end x, end z. Only the first
     * pathLength rows belong to the current path; later rows can hold values from an earlier
     * computation.
     */
    public int[][] pathData = FixedMath.newMatrix(3, 4);
    /**
     * Number of rows of pathData in use; the shown code sets it to 0, 1, 2 or 3.
     */
    public int pathLength;

    /**
     * Scratch vector shared by solveVertex and captureState. Each solveVertex call overwrites it,
     * so the hit point that findNearestHit leaves here has to be read before any length is
     * computed.
     */
    public Vec3 ctrlPoint;
    /**
     * outPoint and tmpPoint receive the projection and the remainder from computeEndpoints and are
     * read right after that call.
     */
    public Vec3 outPoint;
    public Vec3 tmpPoint;
    /**
     * Length of the best first segment found in direct mode; scanCrossings only takes a held piece
     * whose first segment is shorter than this.
     */
    public int score;

    /**
     * stepX and stepY are the centre and boundX and boundY the half-extents that adjustStep clips
     * against, all derived in the constructor.
     */
    public int stepX;
    public int stepY;
    public int boundX;
    public int boundY;
    /**
     * Created once and moved to the end of the first segment in computeSegment, before isOpenCell
     * reads its centre and position.
     */
    public Actor workVertex;
    /**
     * Set when direct mode keeps a first segment of usable length; refinePath then moves that
     * segment's end as well as its start.
     */
    public boolean flipped;
    /**
     * Enables adjustStep clipping in refinePath and selects the larger base in getTolerance.
     */
    public boolean clipEnabled;
    /**
     * Index 0 marks the first segment active, 1 enables phase 2 and 2 enables phase 3;
     * computeSegment resets all three on each call.
     */
    public boolean[] flags = new boolean[3];

    // some initial calculations for later on
    public Solver2(PuzzleBoard board) {
        grid = board;
        ctrlPoint = new Vec3(FixedMath.zero());
        outPoint = new Vec3(FixedMath.zero());
        tmpPoint = new Vec3(FixedMath.zero());
        stepX = FixedMath.initial();
        stepY = FixedMath.initial();
        boundX = FixedMath.initial();
        boundY = FixedMath.initial();
        score = FixedMath.initial();
        workVertex = new Actor(17);

        // Reads the widths of board slots 0 to 3, so the board needs at least four slots. Slots 0
        // and 1 feed the x centre and bound, slots 2 and 3 the y ones.
        int w0 = FixedMath.value(board.getSlot(0).width);
        int w1 = FixedMath.value(board.getSlot(1).width);
        int w2 = FixedMath.value(board.getSlot(2).width);
        int w3 = FixedMath.value(board.getSlot(3).width);

        stepX = FixedMath.add(FixedMath.shiftRight(1, w1), w0);
        stepY = FixedMath.add(FixedMath.shiftRight(1, w3), w2);

        int t1 = FixedMath.sub(Actor.cellSize(), w1);
        boundX = FixedMath.shiftRight(1, FixedMath.sub(FixedMath.add(Actor.cellSize(), w0), t1));

        int t2 = FixedMath.sub(Actor.cellSize(), w3);
        boundY = FixedMath.shiftRight(1, FixedMath.sub(FixedMath.add(Actor.cellSize(), w2), t2));
    }


    /**
     * Phases 2 and 3 map to flags 1 and 2; every other phase, phase 1 included, counts as enabled.
     * refinePath asks about segment i as phase i + 1.
     */
    public final boolean isPhaseEnabled(int phase) {
        if (phase == 2) {
            return flags[1];
        }
        if (phase == 3) {
            return flags[2];
        }
        return true;
    }

    public final boolean isFirstActive() {
        return flags[0];
    }


    // calculate the main route of movement using the source actor and target point
    public final void computeSegment(Vec3 target, boolean direct) {
        CellHasher cell = grid.getPiece(0);
        int base = FixedMath.fixed(196608);
        flags[1] = true;
        flags[2] = false;
        flags[0] = true;
        // Indirect mode: normalises the target's x and z, with y taken as zero, and lays a single
        // segment of Actor.stepLength() from the source along that direction.
        if (!direct) {
            int sx = FixedMath.value(target.x);
            int sy = FixedMath.value(FixedMath.zero());
            int sz = FixedMath.value(target.z);

            int nx = FixedMath.square(16, sx);
            int ny = FixedMath.add(FixedMath.square(16, sy), nx);
            int dir = FixedMath.reciprocal(16, FixedMath.value(FixedMath.sqrt(16, FixedMath.add(FixedMath.square(16, sz), ny))));

            int rx = FixedMath.mul(dir, 16, sx);
            FixedMath.mul(dir, 16, sy);
            int rz = FixedMath.mul(dir, 16, sz);

            pathData[0][0] = cell.x;
            pathData[0][1] = cell.z;

            int gx = FixedMath.mul(Actor.stepLength(), 16, rx);
            pathData[0][2] = FixedMath.add(gx, cell.x);
            int gz = FixedMath.mul(Actor.stepLength(), 16, rz);
            pathData[0][3] = FixedMath.add(gz, cell.z);
            pathLength = 1;

            flipped = false;
            refinePath();
        } else {
            // Direct mode: the first segment runs from the source toward the target scaled by
            // base, then captureState cuts its end at the nearest hit.
            int[] s0 = pathData[0];
            s0[0] = cell.x;
            s0[1] = cell.z;

            int qx = FixedMath.mul(base, 16, target.x);
            s0[2] = FixedMath.add(qx, cell.x);
            int qz = FixedMath.mul(base, 16, target.z);
            s0[3] = FixedMath.add(qz, cell.z);
            pathLength = 0;

            RandomWalker walker = captureState();

            int d = FixedMath.sub(s0[2], s0[0]);
            int dx0 = FixedMath.value(d);
            int dz0 = FixedMath.value(FixedMath.sub(s0[3], s0[1]));
            score = solveVertex(dx0, dz0);
            flipped = true;
            // A clipped segment that fails this test against fixed(4337), the same value
            // fitsVertex squares, collapses to the source point with score zero. A zero score
            // later makes correctPath rebuild its direction from the target.
            if (FixedMath.greater(FixedMath.fixed(4337), score)) {
                flipped = false;
                s0[2] = s0[0];
                s0[3] = s0[1];
                dx0 = FixedMath.zero();
                dz0 = FixedMath.zero();
                score = FixedMath.zero();
            }

            // scanCrossings may move the end of the first segment, so workVertex is placed only
            // after it. A chosen held piece leads to finalizeSegment; otherwise, a blocked
            // neighbour cell in the walker's mode direction leads to correctPath. With neither,
            // the path stays one segment.
            boolean r = scanCrossings();
            workVertex.setCurrentPosition(s0[2], Actor.cellSize(), s0[3]);
            if (r) {
                finalizeSegment(s0);
            } else if (!isOpenCell(walker.mode)) {
                correctPath(s0, dx0, dz0, target, walker);
            }
            refinePath();
        }
    }

    // refine each path segment by moving its start point along the segment
    private void refinePath() {
        // Works from the last segment back to the first. A first segment whose length fails the
        // cell-size test clears flags[0] and is left unchanged.
        for (int i = pathLength - 1; i >= 0; i--) {
            int[] node = pathData[i];
            int dx = FixedMath.value(FixedMath.sub(node[2], node[0]));
            int dz = FixedMath.value(FixedMath.sub(node[3], node[1]));
            int sv = FixedMath.value(solveVertex(dx, dz));
            if (i == 0 && FixedMath.greaterOrEqual(Actor.cellSize(), sv)) {
                flags[0] = false;
                continue;
            }
            int vx = FixedMath.value(Actor.cellSize());
            int vz = FixedMath.value(Actor.cellSize());
            // The zero check keeps a zero-length segment from being divided by its length; such a
            // segment keeps one cell size in both components.
            if (!FixedMath.equal(FixedMath.zero(), sv)) {
                vx = FixedMath.div(sv, 16, FixedMath.mul(dx, 16, vx));
                vz = FixedMath.div(sv, 16, FixedMath.mul(dz, 16, vz));
            }
            // The start moves by the scaled vector for the first segment, for a segment whose
            // phase is disabled, or for any segment while flipped.
            if (i == 0 || !isPhaseEnabled(i + 1) || flipped) {
                int ax = vx;
                int az = vz;
                node[0] = FixedMath.sub(ax, node[0]);
                node[1] = FixedMath.sub(az, node[1]);
            } else {
                vx = FixedMath.shiftLeft(1, vx);
                vz = FixedMath.shiftLeft(1, vz);
            }
            // Only the first segment in flipped mode has its end pushed along as well; other
            // segments are clipped by adjustStep when clipEnabled is set.
            if (i == 0 && flipped) {
                node[2] = FixedMath.add(vx, node[2]);
                node[3] = FixedMath.add(vz, node[3]);
            } else if (clipEnabled) {
                adjustStep(node);
            }
        }
    }

    /**
     * Asks the board for the nearest hit along the first segment, cuts the segment's end to the
     * hit point left in ctrlPoint and sets pathLength to 1. The returned walker's mode picks the
     * neighbour cell for isOpenCell, and its nextX and nextY steer correctPath.
     */
    private RandomWalker captureState() {
        Vec3 v = ctrlPoint;
        int[] s0 = pathData[0];
        RandomWalker walker = grid.findNearestHit(s0[0], s0[1], s0[2], s0[3], v);

        pathLength = 1;
        s0[2] = v.x;
        s0[3] = v.z;
        return walker;
    }

    // checks whether the first segment hits the circle around the given actor and, if so, moves its end there
    private boolean fitsVertex(Actor actor) {
        int[] node = pathData[0];

        int ax = FixedMath.value(actor.x);
        int ay = FixedMath.value(actor.z);

        int d0x = FixedMath.value(FixedMath.sub(ax, node[0]));
        int d0y = FixedMath.value(FixedMath.sub(ay, node[1]));

        int d1x = FixedMath.value(FixedMath.sub(ax, node[2]));
        int d1y = FixedMath.value(FixedMath.sub(ay, node[3]));

        int dx = FixedMath.value(FixedMath.sub(d0x, d1x));
        int dy = FixedMath.value(FixedMath.sub(d0y, d1y));

        int dot0 = FixedMath.mul(dx, 16, d0x);
        int proj = FixedMath.value(FixedMath.add(FixedMath.mul(dy, 16, d0y), dot0));

        int dxSq = FixedMath.square(16, dx);
        int lenSq = FixedMath.value(FixedMath.add(FixedMath.square(16, dy), dxSq));
        int d0xSq = FixedMath.square(16, d0x);
        int distSq = FixedMath.value(FixedMath.add(FixedMath.square(16, d0y), d0xSq));
        int projSq = FixedMath.square(16, proj);

        int vd = FixedMath.value(FixedMath.sub(FixedMath.mul(FixedMath.sub(FixedMath.square(16, FixedMath.fixed(4337)), distSq), 16, lenSq), projSq));

        if (!(FixedMath.isNonNegative(vd) && FixedMath.greater(FixedMath.zero(), proj) && FixedMath.lessOrEqual(FixedMath.fixed(2), vd))) {
            return false;
        }

        int negDot0 = FixedMath.mul(dx, 16, FixedMath.negate(d0x));
        int num = FixedMath.value(FixedMath.add(FixedMath.mul(dy, 16, FixedMath.negate(d0y)), negDot0));
        int n2 = FixedMath.value(FixedMath.sqrt(16, vd));
        int vnx = FixedMath.value(FixedMath.div(lenSq, 16, FixedMath.sub(n2, num)));
        int vny = FixedMath.value(FixedMath.div(lenSq, 16, FixedMath.add(n2, num)));

        if (!((FixedMath.greaterOrEqual(FixedMath.one(16), vnx) && FixedMath.lessOrEqual(FixedMath.zero(), vny)))) {
            return false;
        }

        int rx = FixedMath.add(ax, FixedMath.add(FixedMath.mul(vnx, 16, dx), d0x));
        int ry = FixedMath.add(ay, FixedMath.add(FixedMath.mul(vnx, 16, dy), d0y));
        node[2] = rx;
        node[3] = ry;
        return true;
    }

    // checks whether the cell next to the work vertex in the given direction is free of conflicts
    private boolean isOpenCell(int index) {
        PuzzleBoard board = grid;
        int key;
        int x = FixedMath.value(workVertex.centerX);
        int z = FixedMath.value(workVertex.centerZ);
        if (index == 0) {
            x = FixedMath.sub(Actor.cellSize(), x);
        } else if (index == 1) {
            x = FixedMath.add(Actor.cellSize(), x);
        } else if (index == 2) {
            z = FixedMath.sub(Actor.cellSize(), z);
        } else if (index == 3) {
            z = FixedMath.add(Actor.cellSize(), z);
        }
        key = board.classifyDirection(x, z);
        if (key == 7) {
            return false;
        }
        Window entry = board.getGroup(key);
        int ix = FixedMath.value(workVertex.x);
        int iz = FixedMath.value(workVertex.z);
        boolean blocked = entry.headerBlock.overlaps(ix, iz, FixedMath.square(16, Actor.cellSize()))
                || entry.bodyBlock.overlaps(ix, iz, FixedMath.square(16, Actor.cellSize()));
        return !blocked;
    }

    // scan the held pieces and use the best fitting one as an intermediate path point
    private boolean scanCrossings() {
        PuzzleBoard board = grid;
        boolean found = false;
        for (int i = board.pieceCount - 1; i > 0; i--) {
            Actor current = board.getPiece(i);
            if (!current.isHeld()) {
                continue;
            }
            if (!fitsVertex(current)) {
                continue;
            }
            int[] s0 = pathData[0];
            int[] s1 = pathData[1];
            int[] s2 = pathData[2];

            int d = FixedMath.sub(s0[2], s0[0]);
            int dx = FixedMath.value(d);
            int dz = FixedMath.value(FixedMath.sub(s0[3], s0[1]));
            int sv = FixedMath.value(solveVertex(dx, dz));
            if (FixedMath.greater(score, sv)) {
                if (found && FixedMath.greaterOrEqual(FixedMath.add(FixedMath.fixed(655), sv), score)) {
                    s2[0] = s1[0];
                    s2[1] = s1[1];
                    s2[2] = FixedMath.zero();
                    s2[3] = FixedMath.zero();
                    pathLength = 3;
                } else {
                    pathLength = 2;
                }
                found = true;
                s1[0] = current.x;
                s1[1] = current.z;
                s1[2] = FixedMath.zero();
                s1[3] = FixedMath.zero();
                score = sv;
            }
        }
        return found;
    }

    // tolerance used when placing the path points
    private int getTolerance() {
        int base;
        if (clipEnabled) {
            base = 196608;
        } else {
            base = 6554;
        }
        return FixedMath.fixed(base + 2168);
    }

    // length of the first segment reduced by a fixed margin, but at least the tolerance
    private int computeDelta() {
        int[] s0 = pathData[0];
        int d = FixedMath.sub(FixedMath.value(solveVertex(
                FixedMath.value(FixedMath.sub(s0[2], s0[0])),
                FixedMath.value(FixedMath.sub(s0[3], s0[1]))
        )), FixedMath.fixed(43690));
        int a = FixedMath.value(d);
        return MathUtil.maxInt(a, FixedMath.value(getTolerance()));
    }

    // shorten the segment so that its end stays within the step bounds
    private void adjustStep(int[] node) {
        int step = FixedMath.value(FixedMath.one(16));
        int cx = FixedMath.value(FixedMath.sub(this.stepX, node[0]));
        int cz = FixedMath.value(FixedMath.sub(this.stepY, node[1]));
        int tx = FixedMath.value(FixedMath.sub(this.stepX, node[2]));
        int tz = FixedMath.value(FixedMath.sub(this.stepY, node[3]));

        int candidate = FixedMath.value(FixedMath.zero());

        if (!FixedMath.equal(tx, cx)) {
            if (FixedMath.less(this.boundX, tx)) {
                candidate = FixedMath.negate(this.boundX);
            } else if (FixedMath.greater(FixedMath.negate(this.boundX), tx)) {
                candidate = this.boundX;
            }
        }
        if (!FixedMath.equal(FixedMath.zero(), candidate)) {
            int est = blendValues(cx, tx, candidate);
            step = MathUtil.minInt(step, est);
            candidate = FixedMath.zero();
        }

        if (!FixedMath.equal(tz, cz)) {
            if (FixedMath.less(boundY, tz)) {
                candidate = FixedMath.negate(boundY);
            } else if (FixedMath.greater(FixedMath.negate(boundY), tz)) {
                candidate = boundY;
            }
        }
        if (!FixedMath.equal(FixedMath.zero(), candidate)) {
            int est = blendValues(cz, tz, candidate);
            step = MathUtil.minInt(step, est);
        }

        int offsetX = FixedMath.add(FixedMath.mul(step, 16, FixedMath.sub(cx, tx)), cx);
        node[2] = FixedMath.add(stepX, offsetX);
        int offsetZ = FixedMath.add(FixedMath.mul(step, 16, FixedMath.sub(cz, tz)), cz);
        node[3] = FixedMath.add(stepY, offsetZ);
    }

    // set the end of the third segment along the normalized direction towards it
    private void refineStep(int[] node) {
        int[] target = pathData[2];
        int d = FixedMath.sub(target[0], node[2]);
        int dx = FixedMath.value(d);
        d = FixedMath.sub(target[1], node[3]);
        int dz = FixedMath.value(d);
        int sv = FixedMath.value(solveVertex(dx, dz));
        int nx = FixedMath.value(FixedMath.div(sv, 16, dx));
        int nz = FixedMath.value(FixedMath.div(sv, 16, dz));

        int nxSq = FixedMath.square(16, nx);
        int denom = FixedMath.value(FixedMath.sqrt(16, FixedMath.add(FixedMath.square(16, nz), nxSq)));

        int baseX = FixedMath.value(target[0]);
        int baseZ = FixedMath.value(target[1]);

        int normX = FixedMath.div(denom, 16, FixedMath.mul(nx, 16, computeDelta()));
        int normZ = FixedMath.div(denom, 16, FixedMath.mul(nz, 16, computeDelta()));

        target[2] = FixedMath.sub(normX, baseX);
        target[3] = FixedMath.sub(normZ, baseZ);
    }

    // projects the point (ax, az) onto the direction (bx, bz); stores the projection and its offset from the point
    private void computeEndpoints(int ax, int az, int bx, int bz, Vec3 nd, Vec3 rd) {
        int d = FixedMath.mul(bx, 16, ax);
        int p = FixedMath.value(FixedMath.add(FixedMath.mul(bz, 16, az), d));
        nd.x = FixedMath.mul(p, 16, bx);
        nd.z = FixedMath.mul(p, 16, bz);
        rd.x = FixedMath.sub(nd.x, ax);
        rd.z = FixedMath.sub(nd.z, az);
    }

    // corrects a path by adjusting its coordinates based on tolerance and distance values
    private void correctPath(int[] node, int sx, int sy, Vec3 target, RandomWalker walker) {
        int t = FixedMath.value(computeDelta());
        CellHasher cell = grid.getPiece(0);
        pathLength = 2;
        if (FixedMath.greaterOrEqual(FixedMath.zero(), score)) {
            sx = FixedMath.sub(FixedMath.add(FixedMath.mul(Actor.cellSize(), 16, target.x), cell.x), node[0]);
            sy = FixedMath.sub(FixedMath.add(FixedMath.mul(Actor.cellSize(), 16, target.z), cell.z), node[1]);

            score = solveVertex(sx, sy);
        }
        int r = FixedMath.div(score, 16, sx);
        int px = FixedMath.value(r);
        r = FixedMath.div(score, 16, sy);
        int py = FixedMath.value(r);
        int nx = walker.nextX();
        int nz = walker.nextY();

        r = nz;
        nz = FixedMath.negate(r);

        int pz = FixedMath.value(nz);

        computeEndpoints(px, py, FixedMath.value(nx), pz, outPoint, tmpPoint);

        int nxz = FixedMath.negate(outPoint.x);
        int nx2 = FixedMath.value(FixedMath.shiftLeft(3, FixedMath.add(tmpPoint.x, nxz)));

        nxz = FixedMath.negate(outPoint.z);
        int nz2 = FixedMath.value(FixedMath.shiftLeft(3, FixedMath.add(tmpPoint.z, nxz)));

        int sv = FixedMath.value(solveVertex(nx2, nz2));

        int y = FixedMath.value(node[2]);
        int x = FixedMath.value(node[3]);
        int[] last = pathData[pathLength - 1];
        last[0] = y;
        last[1] = x;
        last[2] = FixedMath.sub(FixedMath.div(sv, 16, FixedMath.mul(t, 16, nx2)), y);
        last[3] = FixedMath.sub(FixedMath.div(sv, 16, FixedMath.mul(t, 16, nz2)), x);
    }

    // perform final adjustments after a held piece was chosen as an intermediate path point
    private void finalizeSegment(int[] node) {
        int t = FixedMath.value(computeDelta());
        int t2 = FixedMath.value(getTolerance());

        flags[1] = false;
        int[] s1 = pathData[1];
        int[] s2 = pathData[2];

        int d = FixedMath.sub(s1[0], node[2]);
        int dx = FixedMath.value(d);
        d = FixedMath.sub(s1[1], node[3]);
        int dz = FixedMath.value(d);

        int sv = FixedMath.value(solveVertex(dx, dz));

        int nx = FixedMath.div(sv, 16, dx);
        int nz = FixedMath.div(sv, 16, dz);

        int fsx = FixedMath.value(FixedMath.zero());
        FixedMath.value(FixedMath.zero());
        int fsy = FixedMath.value(FixedMath.zero());
        int ptx1 = FixedMath.value(FixedMath.zero());
        FixedMath.value(FixedMath.zero());
        int ptz1 = FixedMath.value(FixedMath.zero());

        d = FixedMath.sub(node[2], node[0]);
        dx = FixedMath.value(d);
        d = FixedMath.sub(node[3], node[1]);
        dz = FixedMath.value(d);

        int taskVertex = FixedMath.value(solveVertex(dx, dz));
        computeEndpoints(dx, dz, nx, nz, outPoint, tmpPoint);

        int selX = FixedMath.value(FixedMath.add(ptx1, this.outPoint.x));
        int selZ = FixedMath.value(FixedMath.add(ptz1, this.outPoint.z));
        int selVert = FixedMath.value(solveVertex(selX, selZ));

        int dis0 = FixedMath.mul(dx, 16, selX);
        int dis2 = FixedMath.value(FixedMath.add(FixedMath.mul(dz, 16, selZ), dis0));

        int ratio;
        if (!FixedMath.equal(FixedMath.zero(), selVert) && !FixedMath.equal(FixedMath.zero(), taskVertex)) {
            ratio = FixedMath.div(taskVertex, 16, FixedMath.div(selVert, 16, dis2));
        } else {
            ratio = FixedMath.zero();
        }
        int angle = FixedMath.acos(FixedMath.value(ratio));
        if (FixedMath.greater(FixedMath.fixed(11380), angle) || !FixedMath.less(FixedMath.fixed(2), dis2)) {
            selX = nx;
            selZ = nz;
            int dx2 = FixedMath.square(16, nx);
            selVert = FixedMath.sqrt(16, FixedMath.add(FixedMath.square(16, nz), dx2));
        }
        int r = FixedMath.value(s1[0]);
        int px = r;
        r = FixedMath.value(s1[1]);
        int py = r;

        s1[2] = FixedMath.sub(FixedMath.div(selVert, 16, FixedMath.mul(t, 16, selX)), px);
        s1[3] = FixedMath.sub(FixedMath.div(selVert, 16, FixedMath.mul(t, 16, selZ)), py);

        // With two segments, flags[2] is set before the checks, so phase 3 stays enabled even when
        // an early return leaves segment 2 unbuilt. If both angle tests pass, segment 2 starts at
        // the end of the first segment and runs getTolerance along the remainder from
        // computeEndpoints.
        if (pathLength == 2) {
            flags[2] = true;
            selX = FixedMath.value(FixedMath.add(tmpPoint.x, fsx));
            selZ = FixedMath.value(FixedMath.add(tmpPoint.z, fsy));
            selVert = FixedMath.value(solveVertex(selX, selZ));
            dis0 = FixedMath.mul(dx, 16, selX);
            dis2 = FixedMath.value(FixedMath.add(FixedMath.mul(dz, 16, selZ), dis0));
            if (!FixedMath.less(FixedMath.zero(), selVert) || !FixedMath.lessOrEqual(FixedMath.fixed(2), dis2)) {
                return;
            }
            if (FixedMath.equal(FixedMath.zero(), selVert) || FixedMath.equal(FixedMath.zero(), taskVertex)) {
                sv = FixedMath.zero();
            } else {
                r = FixedMath.div(selVert, 16, dis2);
                r = FixedMath.div(taskVertex, 16, r);
                sv = FixedMath.acos(r);
            }
            r = FixedMath.value(sv);
            sv = r;
            if (!FixedMath.less(FixedMath.fixed(11380), sv) || FixedMath.less(FixedMath.one(16), sv)) {
                return;
            }
            r = FixedMath.value(node[2]);
            px = r;
            r = FixedMath.value(node[3]);
            py = r;
            s2[0] = px;
            s2[1] = py;
            s2[2] = FixedMath.sub(FixedMath.div(selVert, 16, FixedMath.mul(t2, 16, selX)), px);
            s2[3] = FixedMath.sub(FixedMath.div(selVert, 16, FixedMath.mul(t2, 16, selZ)), py);
            pathLength = 3;
        } else {
            refineStep(node);
        }
    }

    // interpolation factor for the given weight in fixed point arithmetic
    private static int blendValues(int a, int b, int weight) {
        int t = FixedMath.sub(weight, FixedMath.negate(a));
        return FixedMath.div(FixedMath.sub(a, b), 16, t);
    }

    // returns the length of the vector (x, 0, z)
    private int solveVertex(int x, int z) {
        ctrlPoint.x = x;
        ctrlPoint.y = FixedMath.zero();
        ctrlPoint.z = z;
        int r = ctrlPoint.magnitudeFixed();
        return FixedMath.value(r);
    }

    // returns the path value in the given index
    public final int getPathValue(int p1, int p2) {
        return pathData[p1 - 1][p2];
    }
}

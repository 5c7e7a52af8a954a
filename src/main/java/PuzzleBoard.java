/**
 * Keeps sixteen pieces, six edge groups and four wall walkers, and positions and tests the pieces
 * in FixedMath values. The constructor creates the pieces and walkers first, derives the four
 * clamping bounds from the walker values, and then builds the groups with consecutive ids.
 * setLevel lays pieces out in randomly chosen orders. placePiece clamps each position and can
 * spiral outward until isCellFree accepts it. findNearestHit and tryAttach project positions
 * against the walkers' walls, and classifyDirection maps a point to a group index or to 7 for
 * none.
 */
public final class PuzzleBoard {
    /**
     * Always 16 entries, each created in the constructor; pieceCount limits how many take part in
     * isCellFree.
     */
    public Actor[] pieces = new Actor[16];
    public GameState owner;
    /**
     * Filled by initSlots, which gives each of the indices 0 to 5 exactly one group.
     */
    public Window[] groups = new Window[6];
    /**
     * Walkers with modes 0 to 3. Slots 1 and 3 start at baseX and baseY, and slots 0 and 2 start
     * at zero.
     */
    public RandomWalker[] slots = new RandomWalker[4];
    /**
     * Set from sizes by setLevel and from the buffer by readState.
     */
    public int pieceCount;
    public int moveCount;
    /**
     * Like rightBound, topBound and leftBound, this is derived in the constructor from the flag
     * mask and one walker value, and placePiece clamps against it.
     */
    public int bottomBound;
    public int rightBound;
    /**
     * baseX and baseY are the board extents: isCellFree range-checks against them, and moveToward
     * and setLevel take fractions of them.
     */
    public int baseX = FixedMath.toRaw(65536);
    public int baseY = FixedMath.toRaw(131072);
    public int topBound;
    /**
     * Next free id. Starting from 0, pieces reserve 0 to 15, walkers take 16 to 19 and groups take
     * 20 to 49, leaving 50.
     */
    public int nextId;
    public int leftBound;

    /**
     * Builds one group from two endpoints (ux, uy) and (px, py). Two angle-based segments take ids
     * id and id+1. Three segments derived from the edge normal take the next three, so five ids
     * are used in all, which matches the step of 5 in initSlots.
     */
    private void buildGroup(int id, int idx, int ux, int uy, int px, int py, int sx, int sy, int speed) {
       Segment horiz = new Segment(id, ux, uy, FixedMath.negate(FixedMath.sinApprox(16, sx)), FixedMath.negate(FixedMath.cosApprox(16, sx)));
       Segment vert = new Segment(id+1, px, py, FixedMath.sinApprox(16, sy), FixedMath.cosApprox(16, sy));
       id += 2;

       // midpoint of the edge and its half extent
       int dx = FixedMath.normalizeValue(FixedMath.subtract(ux, px));
       int dy = FixedMath.normalizeValue(FixedMath.subtract(uy, py));
       int adx = FixedMath.shiftRightArith(1, dx);
       int ady = FixedMath.shiftRightArith(1, dy);
       int off = FixedMath.normalizeValue(FixedMath.add(adx, ux));
       int off2 = FixedMath.normalizeValue(FixedMath.add(ady, uy));

       // Turning the half extent (adx, ady) into (-ady, adx) gives a perpendicular. For a half
       // extent of (3, 4), the normal is (-4, 3), its length is 5, and proj is then 1/5.
       int ny = FixedMath.normalizeValue(FixedMath.negate(ady));
       int nx = FixedMath.normalizeValue(adx);
       FixedMath.emptyValue(); FixedMath.emptyValue();
       int dunit = FixedMath.square(16, ny);
       int proj = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, nx), dunit))));
       // (pnx, pny) is proj times the normal, so it has unit length.
       int pnx = FixedMath.mulShifted(proj, 16, ny);
       int pny = FixedMath.mulShifted(proj, 16, nx);
       Segment pj = new Segment(id, ux, uy, ny, nx);
       // (rx, ry) is the midpoint pushed speed units along the unit normal. It anchors pj2 and the
       // offset points below.
       int rx = FixedMath.normalizeValue(FixedMath.add(off, FixedMath.mulShifted(speed, 16, pnx)));
       int ry = FixedMath.normalizeValue(FixedMath.add(off2, FixedMath.mulShifted(speed, 16, pny)));
       Segment pj2 = new Segment(id+1, rx, ry, ny, nx);

       // points offset from the shifted midpoint along the unit normal
       int a1 = FixedMath.normalizeValue(FixedMath.add(rx, FixedMath.mulShifted(Window.getTypeCode(), 16, pnx)));
       int a2 = FixedMath.normalizeValue(FixedMath.add(ry, FixedMath.mulShifted(Window.getTypeCode(), 16, pny)));
       int b1 = FixedMath.normalizeValue(FixedMath.add(rx, FixedMath.mulShifted(Window.getFlagsCode(), 16, pnx)));
       int b2 = FixedMath.normalizeValue(FixedMath.add(ry, FixedMath.mulShifted(Window.getFlagsCode(), 16, pny)));
       // The c point uses the flags code shifted left by one before scaling, so it lies beyond the
       // b point along the same normal.
       int c1 = FixedMath.normalizeValue(FixedMath.add(rx, FixedMath.mulShifted(FixedMath.scaleLeft(1, Window.getFlagsCode()), 16, pnx)));
       int c2 = FixedMath.normalizeValue(FixedMath.add(ry, FixedMath.mulShifted(FixedMath.scaleLeft(1, Window.getFlagsCode()), 16, pny)));
       // s3 faces opposite to pj and pj2 because both normal components are negated.
       Segment s3 = new Segment(id+2, c1, c2, FixedMath.negate(ny), FixedMath.negate(nx));

       // The group is stored at idx, not at its id; the ids only label its segments.
       groups[idx] = new Window(idx, b1, b2, horiz, vert, pj, pj2, s3, a1, a2, off, off2);
    }

    /**
     * Divides subtract(a, b) by subtract(mincap, negate(a)) at shift 16. findNearestHit uses the
     * result as the crossing fraction for one axis.
     */
    private static int scaleValue(int a, int b, int mincap) {
       int maxv = FixedMath.subtract(mincap, FixedMath.negate(a));
       return FixedMath.divideShifted(FixedMath.subtract(a, b), 16, maxv);
    }

    /**
     * Reads the fields in the same order writeState writes them: count, all 16 pieces whatever
     * pieceCount is, then the move count. Both methods must change together.
     */
    public final void readState(SaveBuffer buf) {
        pieceCount = buf.readInt();
        int i;
        for (i = 0; i < 16; i++) {
          pieces[i].readFrom(buf);
       }
       moveCount = buf.readInt();
    }

    public final void writeState(SaveBuffer buf) {
       buf.writeInt(pieceCount);
       int i;
       for (i = 0; i < 16; i++) {
          pieces[i].writeTo(buf);
       }
       buf.writeInt(moveCount);
    }

    /**
     * Clamps (x, y) into the board bounds, resets the piece there and, when randomize is set,
     * searches for a free cell. transitionPending is set on every call.
     */
    public final void placePiece(int idx, int x, int y, boolean notify, boolean randomize) {
       Actor piece = getPiece(idx);
       int cx = FixedMath.normalizeValue(x);
       int minX = cx;
       int cy = FixedMath.normalizeValue(y);
       int horiz = cy;
       // With notify set, a fixed limit replaces bottomBound as the clamp for y.
       int grid = FixedMath.normalizeValue(notify ? FixedMath.toRaw(98304) : bottomBound);
       // x is kept between topBound and leftBound, and y between rightBound and grid.
       if (FixedMath.isGreater(topBound, cx)) {
          minX = topBound;
       } else if (FixedMath.isLess(leftBound, cx)) {
          minX = leftBound;
       }
       if (FixedMath.isGreater(rightBound, cy)) {
          horiz = rightBound;
       } else if (FixedMath.isLess(grid, cy)) {
          horiz = grid;
       }
       piece.resetTo(minX, horiz);
       if (randomize) {
          // step around the requested spot in widening circles until the cell is free
          int r = FixedMath.normalizeValue(FixedMath.zero());
          int cycles = 1;
          // The loop ends only once isCellFree accepts the spot. Each step advances r by
          // doubled(16) shifted right by 3, so a ring has 8 positions before r reaches
          // doubled(16), resets to zero and the radius grows by one offMag.
          while (!isCellFree(idx)) {
             Vec3 offVec = new Vec3(Vec3.newZero(16));
             int offMag = FixedMath.toRaw(4337);
             offVec.x = FixedMath.sinApprox(16, r);
             offVec.z = FixedMath.cosApprox(16, r);
             int nx = offVec.x;
             // Offsets are taken from the requested x and y, not from the clamped position.
             int ox = FixedMath.add(FixedMath.mulShifted(FixedMath.multiply(cycles, offMag), 16, nx), x);
             int nz = offVec.z;
             int oz = FixedMath.add(FixedMath.mulShifted(FixedMath.multiply(cycles, offMag), 16, nz), y);
             pieces[idx].setCurrentPosition(ox, Actor.getFlagMask(), oz);
             r = FixedMath.add(FixedMath.shiftRightArith(3, FixedMath.doubled(16)), r);
             if (FixedMath.isAtLeast(FixedMath.doubled(16), r)) { r = FixedMath.zero(); ++cycles; }
          }
       }
       owner.transitionPending = true;
    }

    /**
     * Shifts the target by the piece's current offset and never uses the spiral search.
     */
    public final void placeAt(int idx, int col, int row, boolean notify) {
       CellHasher piece = getPiece(idx);
       placePiece(idx,
             FixedMath.add(col, piece.offsetX),
             FixedMath.add(row, piece.offsetY),
             notify, false);
    }

    /**
     * Returns 0 to 5, or 7 when no band matches. dx falls into one of two outer bands or a middle
     * gap that yields 7. dy falls into a high band, a low band, or a middle band that counts only
     * if it also passes the two8 test. The six and threesix thresholds share one raw value.
     */
    public final int classifyDirection(int dx, int dy) {
       int six = FixedMath.toRaw(6766);
       int half = FixedMath.toRaw(58770);
       int threesix = FixedMath.toRaw(6766);
       int two16 = FixedMath.toRaw(124306);
       int two8 = FixedMath.toRaw(60336);
       int twosix = FixedMath.toRaw(70736);
       int pos = 7;
       if (FixedMath.isLess(six, dx)) {
          if (FixedMath.isLess(threesix, dy)) {
             pos = 0;
          } else {
             if (FixedMath.isGreater(two16, dy)) {
                pos = 4;
             } else if (FixedMath.isLess(twosix, dy)) {
                if (FixedMath.isGreater(two8, dy)) {
                   pos = 2;
                }
             }
          }
       } else if (FixedMath.isGreater(half, dx)) {
          if (FixedMath.isLess(threesix, dy)) {
             pos = 1;
          } else if (FixedMath.isGreater(two16, dy)) {
             pos = 5;
          } else if (FixedMath.isLess(twosix, dy)) {
             if (FixedMath.isGreater(two8, dy)) {
                pos = 3;
             }
          }
       }
       return pos;
    }

    /**
     * Picks the group with the smallest computeHash score, and ties keep the lower index. 7 comes
     * back only if no score is below maxValue.
     */
    private int bestGroupIndex(int ox, int oy) {
       int best = 7;
       int minDist = FixedMath.normalizeValue(FixedMath.maxValue());
       for (int i = 0; i < 6; ++i) {
          int dist = FixedMath.normalizeValue(getGroup(i).computeHash(ox, oy));
          if (FixedMath.isLess(minDist, dist)) {
             minDist = dist;
             best = i;
          }
       }
       return best;
    }

    /**
     * Compares the squared distance over (offsetX, sizeY, offsetY) between the piece and the group
     * from bestGroupIndex with maxDist. No square root is taken, so maxDist must be a squared
     * distance.
     */
    public final boolean fitsPiece(Actor piece, int maxDist) {
       int bestIdx = bestGroupIndex(piece.offsetX, piece.offsetY);
       int pw = FixedMath.normalizeValue(piece.offsetX);
       int py = FixedMath.normalizeValue(piece.sizeY);
       int ph = FixedMath.normalizeValue(piece.offsetY);
       int gw = FixedMath.normalizeValue(getGroup(bestIdx).offsetX);
       int gh = FixedMath.normalizeValue(getGroup(bestIdx).sizeY);
       int gz = FixedMath.normalizeValue(getGroup(bestIdx).offsetY);
       int dw = FixedMath.normalizeValue(FixedMath.subtract(pw, gw));
       int dh = FixedMath.normalizeValue(FixedMath.subtract(py, gh));
       int dz = FixedMath.normalizeValue(FixedMath.subtract(ph, gz));
       int lw = FixedMath.square(16, dw);
       int lh = FixedMath.add(FixedMath.square(16, dh), lw);
       int lz = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, dz), lh));
       return FixedMath.isAtMost(maxDist, lz);
    }

    /**
     * Finds which wall walker the move from (a, b) to (c, d) crosses first, relative to the board
     * centre (c1, c2). It writes the crossing point into outVec with y set to zero and returns the
     * walker, or null when neither axis crosses.
     */
    public final RandomWalker findNearestHit(int a, int b, int c, int d, Vec3 outVec) {
       int minDist = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
       RandomWalker closest = null;
       int thr = FixedMath.normalizeValue(getSlot(0).value);
       int thr2 = FixedMath.normalizeValue(getSlot(1).value);
       int thr3 = FixedMath.normalizeValue(getSlot(2).value);
       int thr4 = FixedMath.normalizeValue(getSlot(3).value);
       // c1 is slot 0's value plus half of slot 1's. With the starting values 0 and baseX, that
       // gives baseX / 2.
       int c1 = FixedMath.normalizeValue(FixedMath.add(FixedMath.shiftRightArith(1, thr2), thr));
       int c2 = FixedMath.normalizeValue(FixedMath.add(FixedMath.shiftRightArith(1, thr4), thr3));
       int wT = FixedMath.normalizeValue(FixedMath.subtract(Actor.getFlagMask(), c1));
       int wH = FixedMath.normalizeValue(FixedMath.subtract(Actor.getFlagMask(), c2));
       int dX = FixedMath.normalizeValue(FixedMath.subtract(c1, a));
       int dY = FixedMath.normalizeValue(FixedMath.subtract(c2, b));
       int dX2 = FixedMath.normalizeValue(FixedMath.subtract(c1, c));
       int dY2 = FixedMath.normalizeValue(FixedMath.subtract(c2, d));
       int best = FixedMath.normalizeValue(FixedMath.maxValue());
       RandomWalker best2 = null;
       // An axis with no movement is skipped. Otherwise the end offset is tested against each
       // side's half width, which picks the walker on that side and its fraction.
       if (!FixedMath.isEqual(dX2, dX)) {
          if (FixedMath.isGreater(wT, dX2)) {
             best = scaleValue(dX, dX2, FixedMath.negate(wT));
             best2 = getSlot(1);
          } else if (FixedMath.isLess(FixedMath.negate(wT), dX2)) {
             best = scaleValue(dX, dX2, wT);
             best2 = getSlot(0);
          }
       }
       // A candidate is kept under the same isLess test that bestGroupIndex uses to keep its
       // minimum. best is not reset between axes, so an untaken Y branch leaves the X candidate
       // unchanged.
       if (FixedMath.isLess(minDist, best)) {
          minDist = best;
          closest = best2;
       }
       if (!FixedMath.isEqual(dY2, dY)) {
          if (FixedMath.isGreater(wH, dY2)) {
             best = scaleValue(dY, dY2, FixedMath.negate(wH));
             best2 = getSlot(3);
          } else if (FixedMath.isLess(FixedMath.negate(wH), dY2)) {
             best = scaleValue(dY, dY2, wH);
             best2 = getSlot(2);
          }
       }
       if (FixedMath.isLess(minDist, best)) {
          minDist = best;
          closest = best2;
       }
       int fx = FixedMath.add(c1, FixedMath.add(FixedMath.mulShifted(minDist, 16, FixedMath.subtract(dX, dX2)), dX));
       int fy = FixedMath.zero();
       int fz = FixedMath.add(c2, FixedMath.add(FixedMath.mulShifted(minDist, 16, FixedMath.subtract(dY, dY2)), dY));
       outVec.x = fx; outVec.y = fy; outVec.z = fz;
       return closest;
    }

    /**
     * Euclidean distance between two pieces in the hashA and hashC plane, using a fixed-point
     * square root.
     */
    public static int pieceDistance(CellHasher sa, CellHasher sb) {
       int ax = FixedMath.normalizeValue(sa.hashA);
       int az = FixedMath.normalizeValue(sa.hashC);
       int bx = FixedMath.normalizeValue(sb.hashA);
       int bz = FixedMath.normalizeValue(sb.hashC);
       int dx = FixedMath.normalizeValue(FixedMath.subtract(ax, bx));
       int dz = FixedMath.normalizeValue(FixedMath.subtract(az, bz));
       int sqx = FixedMath.square(16, dx);
       int sz = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.add(FixedMath.square(16, dz), sqx)));
       return sz;
    }

    /**
     * col is half of baseX. row defaults to three quarters of baseY (times 3, shifted right by 2),
     * becomes half for corner 0 and a quarter for corner 2. grow becomes the randomize flag.
     */
    public final void moveToward(int idx, int corner, boolean grow) {
       int col = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, baseX));
       int row = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, FixedMath.multiply(3, baseY)));
       if (corner == 0) {
          row = FixedMath.shiftRightArith(1, baseY);
       } else if (corner == 2) {
          row = FixedMath.shiftRightArith(2, baseY);
       }
       placePiece(idx, col, row, false, grow);
    }

    /**
     * Rejects positions outside the ranges 0 to baseX and 0 to baseY. It also rejects positions
     * whose squared distance to another held piece among the first pieceCount passes the threshold
     * test. Pieces that are not held never block.
     */
    public final boolean isCellFree(int idx) {
       CellHasher p = pieces[idx];
       int gx = FixedMath.normalizeValue(p.offsetX);
       int gy = FixedMath.normalizeValue(p.offsetY);
       if (FixedMath.isNegative(gx) || FixedMath.isGreater(baseX, gx) ||
             FixedMath.isNegative(gy) || FixedMath.isGreater(baseY, gy)) return false;
       for (int i = 0; i < pieceCount; ++i) {
          if (i == idx) continue;
          Actor o = pieces[i];
          if (!o.isHeld()) continue;
          int ox = FixedMath.normalizeValue(o.offsetX);
          int oy = FixedMath.normalizeValue(o.offsetY);
          int dx = FixedMath.square(16, FixedMath.subtract(ox, gx));
          int sd = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(16, FixedMath.subtract(oy, gy)), dx));
          int thr = FixedMath.toRaw(286);
          if (FixedMath.isLess(thr, sd)) return false;
       }
       return true;
    }

    public final Actor getPiece(int idx) {
       return pieces[idx];
    }

    public final Window getGroup(int idx) {
       return groups[idx];
    }

    public final RandomWalker getSlot(int idx) {
       return slots[idx];
    }

    /**
     * Pieces per level, indexed by the level passed to setLevel; level 3 uses only piece 0.
     */
    public static int[] sizes = new int[]{16, 16, 10, 1};

    /**
     * Resets the move count, sets pieceCount and puts piece 0 at corner 1 without a spiral search.
     * lev must be 0 to 3 to index sizes.
     */
    public final void setLevel(int lev) {
       moveCount = 0;
       int mask = FixedMath.normalizeValue(Actor.getFlagMask());
       pieceCount = sizes[lev];
       moveToward(0, 1, false);
       if (lev == 0 || lev == 1) {
          // placement orders; one is picked at random
          int[][] orders = new int[][] {
             {1,10,9,3,8,2,13,6,11,12,14,4,7,15,5},
             {3,9,10,1,8,6,11,2,13,14,12,5,7,15,4},
             {5,15,9,7,8,4,14,6,12,11,13,2,3,10,1},
             {2,11,12,5,8,4,15,7,10,9,14,1,6,13,3},
             {4,10,14,2,8,3,12,1,15,13,9,6,7,11,5},
             {6,12,11,4,8,1,9,2,13,10,15,3,7,14,5}
          };
          // Picks an index into the six orders; each order lists pieces 1 to 15 once.
          int choice = MathUtil.randomShort((short)0, (short)5);
          int[] order = orders[choice];
          int step = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, baseX));
          int rowTarget = 1, count = 0;
          int density = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.multiply(3, FixedMath.square(16, mask))));
          int left = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, baseX));
          int top = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, baseY));
          Transform2D m = new Transform2D();
          // piece 0 was placed by moveToward; the rest go into rows of growing length
          for (int idx = 0; idx < pieceCount - 1; ++idx) {
             int piece = order[idx];
             ++count;
             pieces[piece].resetTo(left, top);
             fillRandom(m);
             pieces[piece].setPath(m);
             // Rows hold 1, 2, 3, 4 and 5 pieces, which totals 15, the pieceCount - 1 pieces
             // placed after piece 0.
             if (count == rowTarget) {
                ++rowTarget; count = 0;
                // Each new row starts one mask further along, and top moves by density.
                step = FixedMath.add(mask, step);
                top = FixedMath.subtract(density, top);
                left = step;
             } else {
                left = FixedMath.subtract(Actor.getSlotMask(), left);
             }
          }
       } else if (lev == 2) {
          int[][] sets = new int[][] {
             {1,3,2,6,9,5,4,8,7},
             {1,8,6,7,9,4,2,3,5},
             {1,6,8,3,9,7,5,2,4},
             {1,4,7,8,9,2,3,6,5},
             {1,2,5,6,9,3,7,4,8},
             {1,5,4,2,9,7,6,3,8},
             {1,4,3,7,9,6,5,2,8}
          };
          int choice = MathUtil.randomShort((short)0, (short)6);
          int[] pick = sets[choice];
          int step = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, baseX));
          int vx = FixedMath.normalizeValue(step), vy = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, baseY));
          int lim = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.multiply(3, FixedMath.square(16, mask))));
          int cnt = 0, row = 0;
          // The diamond row lengths 1, 2, 3, 2, 1 total 9. The trailing 0 lets rowTarget[row+1] be
          // read after the last row, where row is 4.
          int[] rowTarget = new int[]{1,2,3,2,1,0};
          Transform2D xform = new Transform2D();
          for (int idx = 0; idx < 9; ++idx) {
             ++cnt;
             pieces[pick[idx]].resetTo(vx, vy);
             fillRandom(xform);
             pieces[pick[idx]].setPath(xform);
             if (cnt == rowTarget[row]) {
                // Row starts move outward while the next row is longer and back inward once it is
                // shorter.
                if (rowTarget[row] < rowTarget[row+1]) {
                   step = FixedMath.add(mask, step);
                } else {
                   step = FixedMath.subtract(mask, step);
                }
                vy = FixedMath.subtract(lim, vy);
                vx = step;
                ++row; cnt = 0;
             } else {
                vx = FixedMath.subtract(Actor.getSlotMask(), vx);
             }
          }
       }
    }

    /**
     * Intersects the line through the piece's (hashA, hashC) and (offsetX, offsetY) with the
     * walker's wall. Modes 0 and 1 fix x at walker.value, and other modes fix y. The meet point
     * selects a group through classifyDirection, and the piece attaches only if both block tests
     * pass; then targetWin is set.
     */
    public final boolean tryAttach(Actor piece, RandomWalker walker) {
       int mode = walker.mode;
       int dx = FixedMath.normalizeValue(piece.hashA);
       int dy = FixedMath.normalizeValue(piece.hashC);
       int px = FixedMath.normalizeValue(piece.offsetX);
       int py = FixedMath.normalizeValue(piece.offsetY);
       FixedMath.normalizeValue(dx); FixedMath.normalizeValue(dy);
       int nx = FixedMath.normalizeValue(walker.nextX());
       int ny = FixedMath.normalizeValue(walker.nextY());
       int wx = FixedMath.mulShifted(Actor.getFlagMask(), 16, nx);
       int wy = FixedMath.mulShifted(Actor.getFlagMask(), 16, ny);
       int ax = FixedMath.normalizeValue(FixedMath.subtract(wx, dx));
       int ay = FixedMath.normalizeValue(FixedMath.subtract(wy, dy));
       int cross = FixedMath.normalizeValue(FixedMath.subtract(dx, px));
       int useX, useY, finalX, finalY;
       // When the x difference is zero the line is vertical, so x stays at px and only y comes
       // from the walker.
       if (FixedMath.isEqual(FixedMath.zero(), cross)) {
          useY = walker.value;
          useX = px;
          finalY = (mode == 2) ? FixedMath.add(Actor.getFlagMask(), useY)
                : FixedMath.subtract(Actor.getFlagMask(), useY);
          finalX = px;
       } else {
          int t = FixedMath.normalizeValue(FixedMath.divideShifted(cross, 16, FixedMath.subtract(dy, py)));
          int tt2 = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(dx, 16, t), dy));
          int tt = FixedMath.normalizeValue(t);
          int meetOffset = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(ax, 16, t), ay));
          if (mode != 0 && mode != 1) {
             useY = walker.value;
             useX = FixedMath.divideShifted(tt, 16, FixedMath.subtract(meetOffset, useY));
             finalX = useX;
             finalY = FixedMath.add(tt2, FixedMath.mulShifted(useX, 16, t));
          } else {
             useX = walker.value;
             useY = FixedMath.add(meetOffset, FixedMath.mulShifted(tt, 16, useX));
             finalY = useY;
             // With a zero slope, x is found by adding or subtracting the flag mask instead of by
             // dividing by t.
             if (FixedMath.isEqual(FixedMath.zero(), t)) {
                finalX = (mode == 0) ? FixedMath.add(Actor.getFlagMask(), useX) :
                      FixedMath.subtract(Actor.getFlagMask(), useX);
             } else {
                finalX = FixedMath.divideShifted(t, 16, FixedMath.subtract(tt2, useY));
             }
          }
       }
       // A result of 7 means no group, so inside stays false and targetWin is not touched.
       int gi = classifyDirection(useX, useY);
       Window g = (gi != 7) ? groups[gi] : null;
       boolean inside = false;
       if (g != null) {
          boolean hb = FixedMath.isAtLeast(Actor.getFlagMask(),
                g.headerBlock.rotate(finalX, finalY, true));
          if (hb) {
             hb = FixedMath.isAtLeast(Actor.getFlagMask(),
                g.bodyBlock.rotate(finalX, finalY, true));
             inside = hb;
          }
       }
       if (inside) piece.targetWin = g;
       return inside;
    }

    public final void incrementMoves() {
       ++moveCount;
    }

    /**
     * Counts pieces whose isDone holds among the first spriteSet.limit pieces; that count must not
     * exceed 16.
     */
    public final int countActive() {
       int n = 0;
       int count = owner.spriteSet.limit;
       for (int i = 0; i < count; ++i) {
          if (getPiece(i).isDone()) ++n;
       }
       return n;
    }

    /**
     * Six buildGroup calls, five ids each, use the 30 ids the constructor reserves. Groups 0, 1, 4
     * and 5 use speed a, and groups 2 and 3 use speed b.
     */
    private void initSlots(int id) {
       int a = FixedMath.toRaw(3526);
       int b = FixedMath.toRaw(0);
       buildGroup(id, 0, FixedMath.toRaw(6766), FixedMath.toRaw(0), FixedMath.toRaw(0), FixedMath.toRaw(6766),
             FixedMath.toRaw(162422), FixedMath.toRaw(146409), a);
       id += 5;
       buildGroup(id, 1, FixedMath.toRaw(65536), FixedMath.toRaw(6766), FixedMath.toRaw(58770), FixedMath.toRaw(0),
             FixedMath.toRaw(59478), FixedMath.toRaw(43465), a);
       id += 5;
       buildGroup(id, 4, FixedMath.toRaw(0), FixedMath.toRaw(124306), FixedMath.toRaw(6766), FixedMath.toRaw(131072),
             FixedMath.toRaw(265365), FixedMath.toRaw(249352), a);
       id += 5;
       buildGroup(id, 5, FixedMath.toRaw(58770), FixedMath.toRaw(131072), FixedMath.toRaw(65536), FixedMath.toRaw(124306),
             FixedMath.toRaw(368309), FixedMath.toRaw(352296), a);
       id += 5;
       buildGroup(id, 2, FixedMath.toRaw(0), FixedMath.toRaw(60336), FixedMath.toRaw(0), FixedMath.toRaw(70736),
             FixedMath.toRaw(220757), FixedMath.toRaw(191017), b);
       id += 5;
       buildGroup(id, 3, FixedMath.toRaw(65536), FixedMath.toRaw(70736), FixedMath.toRaw(65536), FixedMath.toRaw(60336),
             FixedMath.toRaw(14870), FixedMath.toRaw(396904), b);
    }

    /**
     * Resets out to identity, then multiplies it by a vector of three independent draws, each six
     * times a value from MathUtil.randomShort.
     */
    private void fillRandom(Transform2D out) {
       Vec3 tmp = new Vec3(Vec3.newZero(16));
       out.setIdentity();
       int x = FixedMath.toRaw(MathUtil.randomShort((short)0, (short)32767) * 6);
       int y = FixedMath.toRaw(MathUtil.randomShort((short)0, (short)32767) * 6);
       int z = FixedMath.toRaw(MathUtil.randomShort((short)0, (short)32767) * 6);
       tmp.x = x; tmp.y = y; tmp.z = z;
       out.multiplyBy(tmp, 16);
    }

    /**
     * Order matters here: the walkers must exist before the bounds read their values, and
     * initSlots needs nextId after the walkers. The seed is set last, so later random calls in
     * setLevel and fillRandom follow the current time.
     */
    public PuzzleBoard(GameState game) {
       owner = game;
       new Vec3(FixedMath.zero());
       // These placeholders are all overwritten below, once the walkers exist.
       bottomBound = FixedMath.emptyValue();
       rightBound = FixedMath.emptyValue();
       topBound = FixedMath.emptyValue();
       leftBound = FixedMath.emptyValue();
       for (int i = 0; i < 16; ++i) pieces[i] = new Actor(i);
       nextId += 16;
       slots[0] = new RandomWalker(nextId++, 0, FixedMath.zero());
       slots[1] = new RandomWalker(nextId++, 1, baseX);
       slots[2] = new RandomWalker(nextId++, 2, FixedMath.zero());
       slots[3] = new RandomWalker(nextId++, 3, baseY);
       int mask = FixedMath.normalizeValue(Actor.getFlagMask());
       bottomBound = FixedMath.add(mask, slots[2].value);
       rightBound = FixedMath.subtract(mask, slots[3].value);
       topBound = FixedMath.subtract(mask, slots[1].value);
       leftBound = FixedMath.add(mask, slots[0].value);
       initSlots(nextId);
       nextId += 30;
       MathUtil.setSeed(GameEngine.currentTimeMs());
    }
}

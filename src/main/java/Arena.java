/**
 * Holds 16 physics cells, four boundary objects and six edge-bounded patterns, and places, tests
 * and serialises those cells in fixed-point coordinates. The constructor builds the cells, then
 * the boundaries, then the patterns, each taking consecutive ids from count, and derives the clamp
 * limits from the boundary offsets. initLevel, moveTo and nudgeCell position cells through
 * setPosition or placeCell. placeCell clamps to the limits, can search outward until isClear
 * reports no overlap, and sets world.ready on every call. tryAttach and classifyDelta map a point
 * to a pattern, with index 7 meaning none, and chooseSegment picks the boundary that a movement
 * crosses.
 */
public final class Arena
{
  /**
   * Active cell count per level, indexed by initLevel's level argument, so only levels 0, 1 and 2
   * have an entry.
   */
  public static int[] SIZES = {16, 16, 1};
  /**
   * Built in the constructor so that entry i has mode i; chooseSegment and the limit fields read
   * their offsets.
   */
  public RandomTimer[] segments;
  /**
   * Running id counter: the constructor moves it past the 16 cells, the four boundaries and 18 ids
   * reserved for the patterns.
   */
  public int count;
  public GameState world;
  /**
   * The four limits are computed in the constructor from a normalised fixedOne plus or minus a
   * boundary offset; placeCell clamps x between upperLimit and lowerLimit and y between rightLimit
   * and defaultSpeed.
   */
  public int rightLimit = FixedMath.emptyValue();
  public int upperLimit = FixedMath.emptyValue();
  public int lowerLimit = FixedMath.emptyValue();
  public int defaultSpeed = FixedMath.emptyValue();
  /**
   * Filled at indices 0 to 5 by buildPattern; index 7, returned by classifyDelta and
   * findBestPattern, stands for no pattern.
   */
  public Segment[] patterns = new Segment[6];
  /**
   * Number of leading cells that isClear checks against; set from SIZES in initLevel and written
   * first by save.
   */
  public int activeCount;
  public PhysicsBody[] cells = new PhysicsBody[16];
  /**
   * Extent of the arena: isClear rejects any cell whose coordinates are negative or fail the
   * isGreater test against these values.
   */
  public int stepX = FixedMath.toRaw(65536);
  public int stepY = FixedMath.toRaw(131072);

  /**
   * The scan starts from the normalised maxValue and keeps an index only when its costAt value
   * passes isLess against the running best. If no pattern passes, it returns 7, the same
   * no-pattern index that classifyDelta uses.
   */
  private int findBestPattern(int x, int y)
  {
    int best = FixedMath.normalizeValue(FixedMath.maxValue());
    int index = 7;
    int i = 0;
    for (; i < 6; i++)
    {
      Segment seg = getPattern(i);
      int cost = FixedMath.normalizeValue(seg.costAt(x, y));
      if (FixedMath.isLess(best, cost))
      {
        index = i;
        best = cost;
      }
    }
    return index;
  }

  /**
   * Projects the body's motion from its origin toward its step position onto boundary seg. One
   * point (px, py) chooses a pattern through classifyDelta, and a second point (tx, ty) must pass
   * both of that pattern's midCf and endCf tests. On success the pattern is stored in body.target
   * and true is returned; a classification of 7 leaves the target unchanged and returns false.
   */
  public final boolean tryAttach(PhysicsBody body, RandomTimer seg)
  {
    int mode = seg.mode;
    int ox = FixedMath.normalizeValue(body.originX);
    int oy = FixedMath.normalizeValue(body.originY);
    int sx = FixedMath.normalizeValue(body.stepX);
    int sy = FixedMath.normalizeValue(body.stepY);
    FixedMath.normalizeValue(ox);
    FixedMath.normalizeValue(oy);
    RandomTimer endSeg = seg;
    int ta = FixedMath.normalizeValue(endSeg.randomTimeA());
    int tb = FixedMath.normalizeValue(endSeg.randomTimeB());
    // Both random times are scaled by fixedOne with a 16-bit shift before being compared with the
    // body origin.
    ta = FixedMath.mulShifted(PhysicsBody.fixedOne(), 16, ta);
    tb = FixedMath.mulShifted(PhysicsBody.fixedOne(), 16, tb);
    int dxA = FixedMath.normalizeValue(FixedMath.subtract(ta, ox));
    int dyA = FixedMath.normalizeValue(FixedMath.subtract(tb, oy));
    int dxB = FixedMath.normalizeValue(FixedMath.subtract(ox, sx));
    // (px, py) selects the pattern, (tx, ty) is tested against its edges
    int px;
    int py;
    int tx;
    int ty;
    // When origin and step x coincide, no slope can be formed. The step x is used directly, and ty
    // sits one fixedOne on the side of the boundary offset that the mode selects: added for mode
    // 2, subtracted otherwise.
    if (FixedMath.isEqual(FixedMath.zero(), dxB))
    {
      py = endSeg.offset;
      px = sx;
      if (mode == 2)
      {
        ty = FixedMath.add(PhysicsBody.fixedOne(), py);
      }
      else
      {
        ty = FixedMath.subtract(PhysicsBody.fixedOne(), py);
      }
      tx = sx;
    }
    else
    {
      // ratio is the divideShifted quotient of the x difference over the y difference; c1 and c2
      // are line constants through the body origin and through the random-time offsets.
      int ratio = FixedMath.normalizeValue(FixedMath.divideShifted(dxB, 16, FixedMath.subtract(oy, sy)));
      int c1 = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(ox, 16, ratio), oy));
      int slope = FixedMath.normalizeValue(ratio);
      int c2 = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(dxA, 16, ratio), dyA));
      // Modes 0 and 1 fix x at the boundary offset and solve for y; modes 2 and 3 fix y and solve
      // for x.
      if ((mode == 0) || (mode == 1))
      {
        px = endSeg.offset;
        py = FixedMath.add(c2, FixedMath.mulShifted(slope, 16, px));
        ty = py;
        // A zero ratio cannot serve as a divisor, so tx is set one fixedOne from px, on the side
        // the mode selects.
        if (FixedMath.isEqual(FixedMath.zero(), ratio))
        {
          if (mode == 0)
          {
            tx = FixedMath.add(PhysicsBody.fixedOne(), px);
          }
          else
          {
            tx = FixedMath.subtract(PhysicsBody.fixedOne(), px);
          }
        }
        else
        {
          tx = FixedMath.divideShifted(ratio, 16, FixedMath.subtract(c1, py));
        }
      }
      else
      {
        py = endSeg.offset;
        px = FixedMath.divideShifted(slope, 16, FixedMath.subtract(c2, py));
        tx = px;
        ty = FixedMath.add(c1, FixedMath.mulShifted(px, 16, ratio));
      }
    }
    // The ternary keeps index 7 from being used as an array index; with no pattern, ok stays
    // false.
    int segIndex = classifyDelta(px, py);
    Segment segRef = segIndex == 7 ? null : patterns[segIndex];
    Segment pattern = segRef;
    boolean ok = false;
    if ((pattern != null))
    {
      // segIndex is reused to hold each transform result. endCf is only consulted when the midCf
      // result passes the fixedOne check, so both must pass.
      segIndex = pattern.midCf.transformPoint(tx, ty, true);
      if (FixedMath.isAtLeast(PhysicsBody.fixedOne(), segIndex))
      {
        segIndex = pattern.endCf.transformPoint(tx, ty, true);
        ok = FixedMath.isAtLeast(PhysicsBody.fixedOne(), segIndex);
      }
    }
    if (ok)
    {
      Segment pat = pattern;
      body.target = pat;
    }
    return ok;
  }

  /**
   * The order here fixes the ids: cells get 0 to 15, the boundaries take 16 to 19 from count, and
   * the patterns start at 20.
   */
  public Arena(GameState world)
  {
    this.segments = new RandomTimer[4];
    int id = 0;
    this.world = world;
    new Vec3(FixedMath.zero());
    for (int i = 0; i < 16; i++)
    {
      this.cells[i] = new PhysicsBody(i);
    }
    this.count += 16;

    this.segments[0] = new RandomTimer(this.count++, 0, FixedMath.zero());
    this.segments[1] = new RandomTimer(this.count++, 1, this.stepX);
    this.segments[2] = new RandomTimer(this.count++, 2, FixedMath.zero());
    this.segments[3] = new RandomTimer(this.count++, 3, this.stepY);
    int halfStep = FixedMath.normalizeValue(PhysicsBody.fixedOne());
    // Each limit is halfStep combined with one boundary's offset, so the limits follow stepX and
    // stepY through segments 1 and 3.
    this.defaultSpeed = FixedMath.add(halfStep, this.segments[2].offset);
    this.rightLimit = FixedMath.subtract(halfStep, this.segments[3].offset);
    this.upperLimit = FixedMath.subtract(halfStep, this.segments[1].offset);
    this.lowerLimit = FixedMath.add(halfStep, this.segments[0].offset);

    id = this.count;
    initPatterns(id);
    this.count += 18;

    // Seeding from the clock makes initLevel's random choice of layout differ between runs.
    RandomUtil.setSeed(GameApp.getTimeMillis());
  }

  /**
   * Patterns 0, 1, 4 and 5 share the scale s, while patterns 2 and 3 get a zero scale, so their
   * offset point stays at the midpoint. The id base moves by three between calls.
   */
  private void initPatterns(int idx)
  {
    int s = FixedMath.toRaw(3526);
    int r = FixedMath.toRaw(0);

    buildPattern(idx, 0, FixedMath.toRaw(6766), r, r, FixedMath.toRaw(6766), FixedMath.toRaw(162422), FixedMath.toRaw(146409), s);
    idx += 3;
    buildPattern(idx, 1, FixedMath.toRaw(65536), FixedMath.toRaw(6766), FixedMath.toRaw(58770), r, FixedMath.toRaw(59478), FixedMath.toRaw(43465), s);
    idx += 3;
    buildPattern(idx, 4, r, FixedMath.toRaw(124306), FixedMath.toRaw(6766), FixedMath.toRaw(131072), FixedMath.toRaw(265365), FixedMath.toRaw(249352), s);
    idx += 3;
    buildPattern(idx, 5, FixedMath.toRaw(58770), FixedMath.toRaw(131072), FixedMath.toRaw(65536), FixedMath.toRaw(124306), FixedMath.toRaw(368309), FixedMath.toRaw(352296), s);
    idx += 3;
    buildPattern(idx, 2, r, FixedMath.toRaw(60336), r, FixedMath.toRaw(70736), FixedMath.toRaw(220757), FixedMath.toRaw(191017), r);
    buildPattern(idx + 3, 3, FixedMath.toRaw(65536), FixedMath.toRaw(70736), FixedMath.toRaw(65536), FixedMath.toRaw(60336), FixedMath.toRaw(14870), FixedMath.toRaw(396904), r);
  }

  /**
   * Picks a pattern index in two stages. x decides the group through thresholds a and b: patterns
   * 0, 4 and 2 or patterns 1, 5 and 3. y then picks within the group: c or d, or else the band
   * between f and e. The thresholds are the same raw values as the edge endpoints passed to
   * buildPattern, so each result matches the pattern built with that index. A point that passes no
   * test returns 7.
   */
  public final int classifyDelta(int x, int y)
  {
    int index = 7;
    int a = FixedMath.toRaw(6766);
    int b = FixedMath.toRaw(58770);
    int c = FixedMath.toRaw(6766);
    int d = FixedMath.toRaw(124306);
    int e = FixedMath.toRaw(60336);
    int f = FixedMath.toRaw(70736);

    if (FixedMath.isLess(a, x))
    {
      if (FixedMath.isLess(c, y))
      {
        index = 0;
      }
      else if (FixedMath.isGreater(d, y))
      {
        index = 4;
      }
      else if ((FixedMath.isLess(f, y)) && (FixedMath.isGreater(e, y)))
      {
        index = 2;
      }
    }
    else if (FixedMath.isGreater(b, x))
    {
      if (FixedMath.isLess(c, y))
      {
        index = 1;
      }
      else if (FixedMath.isGreater(d, y))
      {
        index = 5;
      }
      else if ((FixedMath.isLess(f, y)) && (FixedMath.isGreater(e, y)))
      {
        index = 3;
      }
    }
    return index;
  }

  public final PhysicsBody getCell(int i)
  {
    return this.cells[i];
  }

  /**
   * load must read in exactly this order: activeCount, then all 16 cells, whatever activeCount is.
   */
  public final void save(PacketBuffer buffer)
  {
    buffer.writeInt(activeCount);
    for (int i = 0; i < 16; i++) {
      cells[i].save(buffer);
    }
  }

  public final void load(PacketBuffer buffer)
  {
    activeCount = buffer.readInt();
    for (int i = 0; i < 16; i++) {
      cells[i].load(buffer);
    }
  }

  /**
   * Builds edge a and edge b at the given endpoints, with directions from the sine and cosine of
   * their angles; a's direction is negated. Edge c runs along the perpendicular of half the a-to-b
   * difference. The point (ex, ey) lies scale units along the unit normal from (cx, cy). midStart
   * and midEnd lie further along that normal, by Segment lengths B and A. The Segment keeps edges
   * a, b and c with these points, stored at patterns[index].
   */
  private void buildPattern(int idx, int index, int ax, int ay, int bx, int by, int angleA, int angleB, int scale)
  {
    Edge a = new Edge(idx, ax, ay, FixedMath.negate(FixedMath.sinApprox(16, angleA)), FixedMath.negate(FixedMath.cosApprox(16, angleA)));
    idx++;
    Edge b = new Edge(idx, bx, by, FixedMath.sinApprox(16, angleB), FixedMath.cosApprox(16, angleB));
    idx++;
    int dx = FixedMath.normalizeValue(FixedMath.subtract(ax, bx));
    int dy = FixedMath.normalizeValue(FixedMath.subtract(ay, by));
    // An arithmetic right shift by one halves each difference, so (cx, cy) is half the difference
    // away from a.
    int half_dx = FixedMath.shiftRightArith(1, dx);
    int half_dy = FixedMath.shiftRightArith(1, dy);
    int cx = FixedMath.normalizeValue(FixedMath.add(half_dx, ax));
    int cy = FixedMath.normalizeValue(FixedMath.add(half_dy, ay));
    int perpX = FixedMath.normalizeValue(FixedMath.negate(half_dy));
    int perpY = FixedMath.normalizeValue(half_dx);
    FixedMath.emptyValue();
    FixedMath.emptyValue();
    int sq = FixedMath.square(16, perpX);
    int sum = FixedMath.add(FixedMath.square(16, perpY), sq);
    sum = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, sum));
    // Multiplying by the reciprocal of the perpendicular's length turns (normX, normY) into a unit
    // vector, so scale and the Segment lengths are distances.
    int norm = FixedMath.reciprocalOf(16, sum);
    int normX = FixedMath.mulShifted(norm, 16, perpX);
    int normY = FixedMath.mulShifted(norm, 16, perpY);
    Edge c = new Edge(idx, ax, ay, perpX, perpY);
    idx++;
    int ex = FixedMath.normalizeValue(FixedMath.add(cx, FixedMath.mulShifted(scale, 16, normX)));
    int ey = FixedMath.normalizeValue(FixedMath.add(cy, FixedMath.mulShifted(scale, 16, normY)));
    new Edge(idx, ex, ey, perpX, perpY);
    idx++;
    int midStartX = FixedMath.normalizeValue(FixedMath.add(ex, FixedMath.mulShifted(Segment.getLengthB(), 16, normX)));
    int midStartY = FixedMath.normalizeValue(FixedMath.add(ey, FixedMath.mulShifted(Segment.getLengthB(), 16, normY)));
    int midEndX = FixedMath.normalizeValue(FixedMath.add(ex, FixedMath.mulShifted(Segment.getLengthA(), 16, normX)));
    int midEndY = FixedMath.normalizeValue(FixedMath.add(ey, FixedMath.mulShifted(Segment.getLengthA(), 16, normY)));
    new Edge(idx, FixedMath.normalizeValue(FixedMath.add(ex, FixedMath.mulShifted(FixedMath.scaleLeft(1, Segment.getLengthA()), 16, normX))), FixedMath.normalizeValue(FixedMath.add(ey, FixedMath.mulShifted(FixedMath.scaleLeft(1, Segment.getLengthA()), 16, normY))), FixedMath.negate(perpX), FixedMath.negate(perpY));
    patterns[index] = new Segment(index, midEndX, midEndY, a, b, c, midStartX, midStartY, cx, cy);
  }

  /**
   * Cell 0 is always placed by moveTo. For levels 0 and 1 the other cells are placed from one of
   * six random orderings of cells 1 to 15. These placements use setPosition directly, bypassing
   * clamping and the overlap search.
   */
  public final void initLevel(int level)
  {
    int t = FixedMath.normalizeValue(PhysicsBody.fixedOne());
    this.activeCount = SIZES[level];
    moveTo(0, 1, false);
    if ((level == 0) || (level == 1))
    {
      int[][] layouts = new int[][]{
        {1, 10, 9, 3, 8, 2, 13, 6, 11, 12, 14, 4, 7, 15, 5},
        {3, 9, 10, 1, 8, 6, 11, 2, 13, 14, 12, 5, 7, 15, 4},
        {5, 15, 9, 7, 8, 4, 14, 6, 12, 11, 13, 2, 3, 10, 1},
        {2, 11, 12, 5, 8, 4, 15, 7, 10, 9, 14, 1, 6, 13, 3},
        {4, 10, 14, 2, 8, 3, 12, 1, 15, 13, 9, 6, 7, 11, 5},
        {6, 12, 11, 4, 8, 1, 9, 2, 13, 10, 15, 3, 7, 14, 5}
      };
      int index = RandomUtil.randomShort((short)0, (short)5);
      int[] layout = layouts[index];
      int startY = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, this.stepX));
      int currentY = 1;
      int currentX = 0;
      // The row spacing is the square root of 3·t², the height of an equilateral triangle with
      // side t, so neighbouring cells end up equidistant.
      int yStep = FixedMath.normalizeValue(FixedMath.sqrtFixed(16, FixedMath.multiply(3, FixedMath.square(16, t))));
      int west = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, this.stepX));
      int south = FixedMath.normalizeValue(FixedMath.shiftRightArith(2, this.stepY));
      int remaining = activeCount - 1;
      // lay the cells out row by row in a triangle, each row one cell longer
      for (int i = 0; remaining > 0; i++)
      {
        currentX++;
        PhysicsBody body = cells[layout[i]];

        body.setPosition(west, south);
        if (currentX == currentY)
        {
          currentY++;
          currentX = 0;
          // Each new row starts t further across from the previous row's start and moves one yStep
          // in y.
          startY = FixedMath.add(t, startY);
          south = FixedMath.subtract(yStep, south);

          west = startY;
        }
        else
        {
          // Within a row, each cell steps one fixedStep from the previous one.
          west = FixedMath.subtract(PhysicsBody.fixedStep(), west);
        }
        remaining--;
      }
    }
  }

  /**
   * Works relative to the centre of the four boundaries. On each axis that changes between (ax,
   * ay) and (bx, by), it checks whether the end passes the half extent on either side and, if so,
   * computes a blend fraction. The y candidate replaces the x candidate only when its score beats
   * bestScore. The crossing point is written to point.x and point.z, with y zero, and the chosen
   * boundary, or null, is returned.
   */
  public final RandomTimer chooseSegment(int ax, int ay, int bx, int by, Vec3 point)
  {
    int threshold = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));
    int bestScore = threshold;
    RandomTimer best = null;
    int limitA = FixedMath.normalizeValue(getSegment(0).offset);
    int limitB = FixedMath.normalizeValue(getSegment(1).offset);
    int limitC = FixedMath.normalizeValue(getSegment(2).offset);
    int limitD = FixedMath.normalizeValue(getSegment(3).offset);
    int centerX = FixedMath.normalizeValue(FixedMath.add(FixedMath.shiftRightArith(1, limitB), limitA));
    int centerY = FixedMath.normalizeValue(FixedMath.add(FixedMath.shiftRightArith(1, limitD), limitC));
    int halfX = FixedMath.normalizeValue(FixedMath.subtract(PhysicsBody.fixedOne(), centerX));
    int halfY = FixedMath.normalizeValue(FixedMath.subtract(PhysicsBody.fixedOne(), centerY));
    int startX = FixedMath.normalizeValue(FixedMath.subtract(centerX, ax));
    int startY = FixedMath.normalizeValue(FixedMath.subtract(centerY, ay));
    int endX = FixedMath.normalizeValue(FixedMath.subtract(centerX, bx));
    int endY = FixedMath.normalizeValue(FixedMath.subtract(centerY, by));
    int score = FixedMath.normalizeValue(FixedMath.maxValue());
    RandomTimer candidate = null;
    // With equal start and end on an axis there is no motion along it, so no crossing is computed
    // for that axis.
    if (!FixedMath.isEqual(endX, startX))
    {
      if (FixedMath.isGreater(halfX, endX))
      {
        score = blend(startX, endX, FixedMath.negate(halfX));
        candidate = getSegment(1);
      }
      else if (FixedMath.isLess(FixedMath.negate(halfX), endX))
      {
        score = blend(startX, endX, halfX);
        candidate = getSegment(0);
      }
    }
    if (FixedMath.isLess(threshold, score))
    {
      bestScore = score;
      best = candidate;
    }

    if (!FixedMath.isEqual(endY, startY))
    {
      if (FixedMath.isGreater(halfY, endY))
      {
        score = blend(startY, endY, FixedMath.negate(halfY));
        candidate = getSegment(3);
      }
      else if (FixedMath.isLess(FixedMath.negate(halfY), endY))
      {
        score = blend(startY, endY, halfY);
        candidate = getSegment(2);
      }
    }
    if (FixedMath.isLess(bestScore, score))
    {
      bestScore = score;
      best = candidate;
    }

    // Interpolates from start by bestScore times the start-to-end difference, then adds the centre
    // back.
    point.x = FixedMath.add(centerX, FixedMath.add(FixedMath.mulShifted(bestScore, 16, FixedMath.subtract(startX, endX)), startX));
    point.y = FixedMath.zero();
    point.z = FixedMath.add(centerY, FixedMath.add(FixedMath.mulShifted(bestScore, 16, FixedMath.subtract(startY, endY)), startY));
    return best;
  }

  /**
   * Returns the difference of a and b divided, with a 16-bit shift, by c combined with the negated
   * a; chooseSegment uses this as the interpolation fraction.
   */
  private static int blend(int a, int b, int c)
  {
    int num = FixedMath.subtract(a, b);
    int den = FixedMath.subtract(c, FixedMath.negate(a));
    return FixedMath.divideShifted(num, 16, den);
  }

  /**
   * Fixed-point Euclidean distance between the two origins: the square root of the sum of the
   * squared x and y differences.
   */
  public static int distance(Footprint p1, Footprint p2)
  {
    int x1 = FixedMath.normalizeValue(p1.originX);
    int y1 = FixedMath.normalizeValue(p1.originY);
    int x2 = FixedMath.normalizeValue(p2.originX);
    int y2 = FixedMath.normalizeValue(p2.originY);
    int dx = FixedMath.normalizeValue(FixedMath.subtract(x1, x2));
    int dy = FixedMath.normalizeValue(FixedMath.subtract(y1, y2));
    int sum = FixedMath.add(FixedMath.square(16, dy), FixedMath.square(16, dx));
    return FixedMath.normalizeValue(FixedMath.sqrtFixed(16, sum));
  }

  /**
   * x is always half of stepX. For y, target 0 gives stepY shifted right by one, target 2 gives
   * stepY shifted right by two, and any other target gives 3·stepY shifted right by two. The
   * randomize flag turns on the overlap search.
   */
  public final void moveTo(int cell, int target, boolean randomize)
  {
    int halfStep = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, stepX));
    int shiftedStepY = FixedMath.multiply(3, stepY);
    shiftedStepY = FixedMath.shiftRightArith(2, shiftedStepY);
    int stepYValue = FixedMath.normalizeValue(shiftedStepY);
    if (target == 0) {
      stepYValue = FixedMath.shiftRightArith(1, stepY);
    }
    else if (target == 2) {
      stepYValue = FixedMath.shiftRightArith(2, stepY);
    }
    placeCell(cell, halfStep, stepYValue, false, randomize);
  }

  /**
   * randomize is passed as clampRight and the overlap search is off, so a nudge only selects the
   * alternative y limit.
   */
  public final void nudgeCell(int cell, int dx, int dy, boolean randomize)
  {
    Footprint p = getCell(cell);
    int x = FixedMath.add(dx, p.stepX);
    int y = FixedMath.add(dy, p.stepY);
    placeCell(cell, x, y, randomize, false);
  }

  /**
   * Compares the squared distance from the best pattern's origin with radiusSq, so the caller must
   * pass a squared radius.
   */
  public final boolean isSafe(PhysicsBody cell, int radiusSq)
  {
    int index = findBestPattern(cell.stepX, cell.stepY);
    int x = FixedMath.normalizeValue(cell.stepX);
    int y = FixedMath.normalizeValue(cell.stepY);
    int px = FixedMath.normalizeValue(getPattern(index).originX);
    int py = FixedMath.normalizeValue(getPattern(index).originY);
    int dx = FixedMath.normalizeValue(FixedMath.subtract(x, px));
    int dy = FixedMath.normalizeValue(FixedMath.subtract(y, py));
    int sum = FixedMath.add(FixedMath.square(16, dy), FixedMath.square(16, dx));
    return FixedMath.isAtMost(radiusSq, FixedMath.normalizeValue(sum));
  }

  /**
   * Clamps x between upperLimit and lowerLimit, and y between rightLimit and maxY, where maxY is a
   * fixed value when clampRight is set and defaultSpeed otherwise.
   */
  public final void placeCell(final int cell, int x, int y, boolean clampRight, boolean adjustOverlap)
  {
    PhysicsBody body = getCell(cell);

    int nx = FixedMath.normalizeValue(x);
    int clampedX = nx;
    int ny = FixedMath.normalizeValue(y);
    int clampedY = ny;
    int maxY = clampRight ? FixedMath.toRaw(98304) : defaultSpeed;
    maxY = FixedMath.normalizeValue(maxY);
    if (FixedMath.isGreater(upperLimit, nx))
    {
      clampedX = upperLimit;
    }
    else if (FixedMath.isLess(lowerLimit, nx))
    {
      clampedX = lowerLimit;
    }
    if (FixedMath.isGreater(rightLimit, ny))
    {
      clampedY = rightLimit;
    }
    else if (FixedMath.isLess(maxY, ny))
    {
      clampedY = maxY;
    }
    body.setPosition(clampedX, clampedY);

    if (adjustOverlap)
    {
      // walk around the requested point in growing circles until the cell no longer overlaps
      int min_angle = FixedMath.normalizeValue(FixedMath.zero());
      int offset = 1;
      int e = FixedMath.toRaw(3855);
      while (!isClear(cell))
      {
        Vec3 vec = new Vec3(Vec3.fromY(16));
        vec.x = FixedMath.sinApprox(16, min_angle);
        vec.z = FixedMath.cosApprox(16, min_angle);
        int cx = FixedMath.mulShifted(FixedMath.multiply(offset, e), 16, vec.x);
        cx = FixedMath.add(cx, x);
        int cy = FixedMath.mulShifted(FixedMath.multiply(offset, e), 16, vec.z);
        cy = FixedMath.add(cy, y);
        PhysicsBody movable = this.cells[cell];
        movable.placeAt(cx, cy);
        min_angle = FixedMath.add(FixedMath.shiftRightArith(3, FixedMath.doubled(16)), min_angle);
        if (FixedMath.isAtLeast(FixedMath.doubled(16), min_angle))
        {
          min_angle = FixedMath.zero();
          offset++;
        }
      }
    }
    // The flag is set after every placement, whether or not the search ran.
    world.ready = true;
  }

  public final RandomTimer getSegment(int i)
  {
    return this.segments[i];
  }

  public final Segment getPattern(int i)
  {
    return this.patterns[i];
  }

  /**
   * A cell fails if it is out of the arena, or if any other live cell among the first activeCount
   * has a squared distance that fails the isLess test against the fixed threshold. The cell being
   * tested may itself lie beyond activeCount.
   */
  public final boolean isClear(int index)
  {
    Footprint target = cells[index];
    int tx = FixedMath.normalizeValue(target.stepX);
    int ty = FixedMath.normalizeValue(target.stepY);

    boolean ok = true;
    if ((FixedMath.isNegative(tx)) || (FixedMath.isGreater(this.stepX, tx)) || (FixedMath.isNegative(ty)) || (FixedMath.isGreater(this.stepY, ty)))
    {
      ok = false;
    }
    else
    {
      for (int i = 0; i < this.activeCount; i++) {
        if (i == index) {
          continue;
        }
        PhysicsBody candidate = this.cells[i];
        if (candidate.isLive())
        {
          int cx = FixedMath.normalizeValue(candidate.stepX);
          int cy = FixedMath.normalizeValue(candidate.stepY);
          int mX = FixedMath.subtract(cx, tx);
          int mY = FixedMath.subtract(cy, ty);

          mX = FixedMath.square(16, mX);
          mY = FixedMath.square(16, mY);
          int dist = FixedMath.add(mY, mX);

          dist = FixedMath.normalizeValue(dist);

          if (FixedMath.isLess(FixedMath.toRaw(226), dist))
          {
            ok = false;
            break;
          }
        }
      }
    }
    return ok;
  }
}

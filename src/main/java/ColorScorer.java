/**
 * Scores three inputs over a 3x3x3 grid of fixed-point cells and folds the grid into one value.
 * evaluate fills weightsA with a per-cell score built from scoreRow, scoreCol and shade, each of
 * which goes through scoreCell to read a paletteA entry. It fills weightsB with paletteB
 * percentages turned into fractions, and combine then reduces both arrays. The weight arrays are
 * shared state that each evaluate call overwrites, while rate uses scoreCell alone.
 */
public final class ColorScorer {
    public IntArrayList paletteA;
    public IntArrayList paletteB;
    public int[] weightsB;
    public int[] weightsA;

    /**
     * Both weight arrays hold 27 entries, one per grid cell. The palettes are kept by reference as
     * passed.
     */
    public ColorScorer(IntArrayList a, IntArrayList b) {
        weightsB = FixedPoint.newArray(27);
        weightsA = FixedPoint.newArray(27);
        paletteA = a;
        paletteB = b;
    }

    private int shade(int a, int b) {
        // Delegates to scoreCol, so the third grid axis uses the same three offsets as the second.
        return scoreCol(a, b);
    }

    private int paletteAt(int x, int y, int z) {
        // Flattens grid coordinates, e.g. (1, 2, 0) gives 9 + 6 + 0 = 15. Inputs of 0 to 2 give
        // indexes 0 to 26.
        return paletteB.getAt(x * 9 + y * 3 + z);
    }

    private int scoreRow(int f, int i) {
        // Each case passes its own offset (180, 135, 90) with the same 22 to scoreCell. Any i
        // outside 0 to 2 scores zero.
        switch (i) {
            case 0:
                return scoreCell(f, FixedPoint.toFixed(180, 16), FixedPoint.toFixed(22, 16));

            case 1:
                return scoreCell(f, FixedPoint.toFixed(135, 16), FixedPoint.toFixed(22, 16));

            case 2:
                return scoreCell(f, FixedPoint.toFixed(90, 16), FixedPoint.toFixed(22, 16));
        }
        return FixedPoint.zero(16);
    }

    private static int quantize(int i) {
        // Only the exact percentages 25, 50, 75 and 100 become fractions. Any other palette value,
        // including 0, gives zero.
        switch (i) {
            case 25:
                return FixedPoint.quarter(16);
            case 50:
                return FixedPoint.half(16);
            case 75:
                return FixedPoint.threeQuarters(16);
            case 100:
                return FixedPoint.one(16);
        }
        return FixedPoint.zero(16);
    }

    private static int clampPick(int b, int a, int c) {
        // Called as (a0, a1, a2). c is first raised to a when FixedPoint.lessThan(c, a) holds. The
        // magnitude of that value is returned unless it is below b, in which case b is returned.
        if (FixedPoint.lessThan(c, a)) {
            c = a;
        }
        int ac = FixedPoint.abs(c);

        if (FixedPoint.lessThan(ac, b)) {
            return b;
        }
        return ac;
    }

    private int combine() {
        // Both running values start from the magnitude of FixedPoint.unit() and only change
        // through FixedPoint.max. The result combines them with divFixed at precision 16.
        int val1 = FixedPoint.abs(FixedPoint.unit());
        int val2 = FixedPoint.abs(FixedPoint.unit());

        for (int i = 0; i < 27; i++) {
            // Pairs each cell's palette fraction with its score. This only reflects the current
            // input because evaluate calls combine after filling both arrays.
            int b2 = FixedPoint.mulFixed(weightsB[i], 16, weightsA[i]);
            val2 = FixedPoint.max(b2, val2);
            val1 = FixedPoint.max(weightsA[i], val1);
        }
        return FixedPoint.divFixed(val1, 16, val2);
    }

    private int scoreCol(int f, int i) {
        switch (i) {
            case 0:
                return scoreCell(f, FixedPoint.unit(), FixedPoint.toFixed(22, 16));
            case 1:
                return scoreCell(f, FixedPoint.toFixed(80, 16), FixedPoint.toFixed(22, 16));
            case 2:
                return scoreCell(f, FixedPoint.toFixed(160, 16), FixedPoint.toFixed(22, 16));
        }
        return FixedPoint.zero(16);
    }

    private int scoreCell(int val, int a, int b) {
        // Offsets val by a and divides with b. The magnitude of the quotient then selects a
        // paletteA entry.
        int shifted = FixedPoint.add(a, val);
        int div = FixedPoint.divFixed(b, 16, shifted);
        int abs = FixedPoint.abs(div);
		
        int negRaw = div;
		int res;
		
        boolean neg = FixedPoint.isNegative(div);
		
        if (neg) {
            negRaw = FixedPoint.negate(negRaw);
        }

        // When FixedPoint.isAtLeast(4, magnitude) holds, the table is skipped: a negative quotient
        // gives unit() and any other gives one(16).
        boolean relBig = FixedPoint.isAtLeast(FixedPoint.toFixed(4, 16), negRaw);

        if (relBig) {
            return neg ? FixedPoint.unit() : FixedPoint.one(16);
        }

        int mult = FixedPoint.mul(100, negRaw);
        int scaledInt = FixedPoint.toInt(16, mult);

        // hi + lo always equals scaledInt in Java integer arithmetic; e.g. 37 gives 30 + 7 = 37.
        // paletteA is therefore read at the magnitude scaled by 100.
        int hi = (scaledInt / 10) * 10;
        int lo = scaledInt % 10;
        int resIdx = hi + lo;

        int fix2 = FixedPoint.fromRaw(paletteA.getAt(resIdx));

        res = fix2;
        // A negative quotient has one(16) added to the looked-up entry.
        if (neg) {
            res = FixedPoint.add(res, FixedPoint.one(16));
        }
        return res;
    }

    public int evaluate(int flag, int x, int y) {
        // x and y are scaled by 100 and made non-negative before scoring, while flag is passed
        // unscaled.
        int valX = FixedPoint.abs(FixedPoint.mul(100, x));
        int valY = FixedPoint.abs(FixedPoint.mul(100, y));
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < 3; b++) {
                for (int c = 0; c < 3; c++) {
                    int s0 = scoreRow(flag, a);
                    int a0 = FixedPoint.abs(s0);

                    int s1 = scoreCol(valX, b);
                    int a1 = FixedPoint.abs(s1);

                    int s2 = shade(valY, c);
                    int a2 = FixedPoint.abs(s2);

                    // flat index into the 3x3x3 grid
                    weightsA[a * 9 + b * 3 + c] = clampPick(a0, a1, a2);

                    weightsB[a * 9 + b * 3 + c] = quantize(paletteAt(a, b, c));
                }
            }
        }
        return combine();
    }

    public int rate(int v) {
        // Scores the magnitude of v alone through scoreCell with two fixed raw constants. The
        // weight arrays are left untouched.
        return scoreCell(FixedPoint.abs(FixedPoint.negate(v)), FixedPoint.fromRaw(-34878), FixedPoint.fromRaw(0x199A));
    }
}

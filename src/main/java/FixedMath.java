/**
 * Integer fixed-point arithmetic in which the caller passes the number of fraction bits, so at 16
 * bits the value 65536 stands for one. Most operations first call Watchdog.tick(), and toRaw,
 * toFixed, fromFixed and normalizeValue only tick and return their argument. Binary helpers take
 * the second operand first: add(amount, value), subtract(value, from) returns from minus value,
 * divide(divisor, value), and isGreater(limit, value) tests value > limit. The trigonometric and
 * series routines build on mulShifted, divideShifted and sqrtFixed, which widen to long before
 * shifting or dividing.
 */
public final class FixedMath {

    public static int normalizeValue(int n) {

        Watchdog.tick();
        return n;

    }

    public static int shiftRight(int shift, int value) {

        Watchdog.tick();
        return value >> shift;

    }

    public static int mixPair(int bits, int value) {

        Watchdog.tick();
        // Computes 4(1 + v) / (v² + 6v + 1) with v and the result in the given fraction bits.
        // Example at 16 bits: v = 65536 gives a divisor of 524288 and a dividend of 524288, so the
        // result is 65536; v = 0 gives 262144.
        return normalizeValue(divideShifted(normalizeValue(add(mulShifted(add(shiftLeftFixed(6, bits), value), bits, value), powerOfTwo(bits))), bits, normalizeValue(scaleLeft(2, add(powerOfTwo(bits), value)))));

    }

    public static int multiplyShifted(int bits, int cos) {

        // The result is cos times cosineStep, which is 180/pi in fixed point.
        int increment = cosineStep(bits);
        return mulShifted(increment, bits, cos);

    }

    // pi, given with 16 fraction bits
    public static int scaleByConstant(int bits) {

        Watchdog.tick();
        return shiftAdjust(205887, bits);

    }

    public static boolean isEqual(int expected, int actual) {

        Watchdog.tick();
        return actual == expected;
    }

    public static boolean isAtLeast(int min, int actual) {

        Watchdog.tick();
        return actual >= min;
    }

    public static boolean isGreater(int limit, int value) {

        Watchdog.tick();
        return value > limit;
    }

    public static boolean isAtMost(int max, int actual) {

        Watchdog.tick();
        return actual <= max;
    }

    public static boolean isLess(int limit, int value) {

        Watchdog.tick();
        return value < limit;
    }

    public static int toFixed(int value) {

        Watchdog.tick();
        return value;
    }

    public static int negate(int value) {

        Watchdog.tick();
        return toRaw(-value);
    }

    public static int divide(int divisor, int value) {

        Watchdog.tick();
        return toRaw(value / divisor);
    }

    public static int fromFixed(int value) {

        Watchdog.tick();
        return value;
    }

    public static int multiply(int a, int b) {

        Watchdog.tick();
        return toRaw(b * a);
    }

    public static int subtract(int value, int from) {

        Watchdog.tick();
        return fromFixed(from - value);
    }

    public static int add(int amount, int value) {

        Watchdog.tick();
        return fromFixed(value + amount);
    }

    public static int shl(int shift, int value) {

        Watchdog.tick();
        int v = normalizeValue(value);
        return v << shift;
    }

    public static int shr(int shift, int value) {

        Watchdog.tick();
        int originalValue = normalizeValue(value);
        return originalValue >> shift;
    }

    public static int absolute(int v) {

        Watchdog.tick();
        // Integer.MIN_VALUE comes back unchanged, because its negation overflows back to itself.
        return (v < 0) ? negate(v) : v;
    }

    /*
        arcsine series; below one half the result is pi/2 minus the series,
        otherwise the series is taken of sqrt(1 - x*x)
     */
    public static int reciprocal(int s, int value) {

        emptyValue();
        emptyValue();

        // small is true when value is below one half. Both branches yield the arccosine of value
        // for value in [0, 1]. Example at 16 bits: value 0 gives halved(16) = 102943, and value
        // 65536 takes the root branch with argument 0, so every term is 0 and so is the result.
        final boolean small = isLess(half(s), value);

        if (!small) {

            final int one = powerOfTwo(s);
            // subtract(square, one) is one minus value squared; a value above one makes it
            // negative, and sqrtFixed then returns 0.
            value = sqrtFixed(s, subtract(square(s, value), one));

        }

        final int cube = normalizeValue(mulShifted(value, s, mulShifted(value, s, value)));
        final int fifth = normalizeValue(mulShifted(value, s, mulShifted(value, s, cube)));
        final int seventh = normalizeValue(mulShifted(value, s, mulShifted(value, s, fifth)));
        final int ninth = normalizeValue(mulShifted(value, s, mulShifted(value, s, seventh)));
        final int first = normalizeValue(value);
        // Series coefficients 1/6, 3/40, 15/336 and 105/3456 are kept as integer multiply and
        // divide pairs to stay in integers.
        final int term3 = normalizeValue(divide(6, cube));
        final int term5 = normalizeValue(divide(40, multiply(3, fifth)));
        final int term7 = normalizeValue(divide(336, multiply(15, seventh)));
        final int term9 = normalizeValue(divide(3456, multiply(105, ninth)));

        int result;

        if (small) {

            result = subtract(normalizeValue(add(term9, add(term7, add(term5, add(term3, first))))), halved(s));

        } else {

            result = add(term9, add(term7, add(term5, add(term3, first))));

        }

        return result;

    }

    public static int scaleLeft(int shift, int value) {

        Watchdog.tick();
        return toRaw(value << shift);
    }

    public static int toRaw(int val) {

        Watchdog.tick();

        return val;

    }

    // Newton iterations towards the square root of x
    public static int logApprox(int bits, int x) {

        Watchdog.tick();

        // Starts from one and applies root = (root + x / root) / 2 six times, with no convergence
        // test. Example at 16 bits: x = 262144 gives 163840 after the first step and 134348 after
        // the second, heading to 131072.
        int root = normalizeValue(powerOfTwo(bits));

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        root = add(root, divideShifted(root, bits, x));
        root = shiftRightArith(1, root);

        return root;

    }

    public static int expApprox(int s, int temp23) {

        // The result is sqrt(1 - temp23) times a cubic in temp23, evaluated Horner-style from
        // constants that shiftAdjust rescales. On the third step, subtract yields poly minus the
        // constant. An argument above one makes the root, and so the result, 0.
        int complementOfSq2 = normalizeValue(sqrtFixed(s, subtract(temp23, powerOfTwo(s))));

        int qNeg1 = shiftAdjust(-1228, s);

        int poly = mulShifted(normalizeValue(qNeg1), s, temp23);
        poly = mulShifted(add(shiftAdjust(4866, s), poly), s, temp23);
        poly = mulShifted(subtract(shiftAdjust(13901, s), poly), s, temp23);

        return mulShifted(complementOfSq2, s, add(shiftAdjust(102939, s), poly));

    }


    public static int doubled(int bits) {

        Watchdog.tick();
        return scaleLeft(1, scaleByConstant(bits));
    }

    public static int halved(int bits) {

        Watchdog.tick();
        return shiftRightArith(1, scaleByConstant(bits));
    }

    private static int cosineStep(int s) {

        Watchdog.tick();

        // divideShifted(pi, s, 180 << s) gives 180/pi in fixed point; at 16 bits (180 << 32) /
        // 205887 is 3754943.
        int i = scaleByConstant(s);
        int t = shiftLeftFixed(180, s);
        return divideShifted(i, s, t);

    }

    public static int zero() {

        Watchdog.tick();
        return toRaw((10 - 10));
    }

    public static int getTen() {

        Watchdog.tick();
        return toRaw(10);
    }

    public static int powerOfTwo(int bits) {

        Watchdog.tick();
        return toRaw(1 << bits);
    }

    public static int half(int bits) {

        Watchdog.tick();
        // Needs bits of at least 1, and quarter and threeQuarters need 2. With bits 0, Java masks
        // the shift count, so 1 << -1 is Integer.MIN_VALUE.
        return toRaw(1 << (bits - 1));
    }

    public static int quarter(int bits) {

        Watchdog.tick();
        return toRaw(1 << (bits - 2));
    }

    public static int threeQuarters(int bits) {

        Watchdog.tick();
        return toRaw((1 << (bits - 1)) | (1 << (bits - 2)));
    }

    public static int maxValue() {

        Watchdog.tick();
        return toRaw(Integer.MAX_VALUE);
    }

    public static int minValue(int s) {

        Watchdog.tick();
        // The parameter is not read; the result is -Integer.MAX_VALUE, one above
        // Integer.MIN_VALUE.
        return negate(maxValue());
    }

    // rescales a constant given with 16 fraction bits
    private static int shiftAdjust(int cycles, int bits) {

        Watchdog.tick();
        // Example: the 205887 for pi at 8 fraction bits becomes 205887 >> 8 = 804, and the low
        // bits are dropped.
        if (bits == 16) {
            return toRaw(cycles);
        } else if (bits < 16) {
            return toRaw((cycles >> (16 - bits)));
        } else {
            return toRaw((cycles << (bits - 16)));
        }
    }

    public static int[] randomInts(int length) {

        // Every element comes from emptyValue(), which returns 0, so the array is all zero; a
        // negative length throws NegativeArraySizeException.
        int[] arr = new int[length];
        for (int i = 0; i < length; i++) {
            arr[i] = emptyValue();
        }
        return arr;

    }

    public static int emptyValue() {

        Watchdog.tick();
        return 0;

    }

    public static int[][] randomMatrix(int rows, int cols) {

        int[][] matrix = new int[rows][];
        for (int i = 0; i < rows; ++i) {
            int[] row = new int[cols];
            matrix[i] = row;
            for (int j = 0; j < cols; ++j) {
                row[j] = emptyValue();
            }
        }
        return matrix;

    }

    public static int sqrtFixed(int bits, int argument) {

        // Shifting the argument up by bits before the root keeps the result in the same scale:
        // 262144 (4.0 at 16 bits) becomes sqrt(2^34) = 131072. The cast truncates, and a negative
        // argument gives NaN, which casts to 0.
        return toRaw((int) Math.sqrt((long) argument << bits));
    }

    public static int square(int a, int b) {

        Watchdog.tick();
        return mulShifted(b, a, b);
    }

    public static int reciprocalOf(int bits, int half) {

        Watchdog.tick();
        int power = bits * 2;
        // 2^62 / half shifted down by 62 - 2·bits leaves one over half with bits fraction bits.
        // Example at 16 bits: half = 131072 gives 2^45 >> 30 = 32768; half = 0 throws
        // ArithmeticException.
        return toRaw((int) (4611686018427387904L / half >> (62 - power)));
    }

    public static int shiftRightArith(int shift, int value) {

        Watchdog.tick();
        return toRaw(value >> shift);
    }

    public static int divideShifted(int divisor, int shift, int x) {

        Watchdog.tick();
        // Widening to long keeps x << shift from overflowing. At 16 bits, 65536 over 131072 gives
        // 2^32 / 2^17 = 32768, and a zero divisor throws ArithmeticException.
        final long div = (long) x << shift;
        return toRaw((int) (div / divisor));
    }

    public static int mulShifted(int a, int shift, int b) {

        Watchdog.tick();
        // The product is formed in long and then shifted down: 131072 times 98304 at 16 bits is
        // 12884901888 >> 16 = 196608. The cast keeps only the low 32 bits.
        return toRaw((int) (((long) b * (long) a) >> shift));
    }

    /**
     * @param value value
     * @return if value is negative
     */
    public static boolean isNegative(int value) {

        Watchdog.tick();

        if (value < 0) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isPositive(int value) {

        Watchdog.tick();
        // Zero counts as positive here.
        return !isNegative(value);

    }

    public static int sinApprox(int s, int r) {

        int constN = normalizeValue(scaleByConstant(s));
        int flatHalf = normalizeValue(halved(s));

        r = normalizeValue(r);
        int tempRadians = r;

        int flatttt = normalizeValue(doubled(s));

        // bring the angle into [0, 2*pi]
        if (tempRadians < 0) {

            do {
                // Each pass moves one full turn, so the loop count grows with the angle's size; at
                // 16 bits, -65536 becomes 346238 after one pass.
                tempRadians = add(flatttt, tempRadians);
            } while (tempRadians < 0);

        } else if (isGreater(flatttt, tempRadians)) {

            do {
                tempRadians = subtract(flatttt, tempRadians);
            } while (isGreater(flatttt, tempRadians));

        }

        // fold into [0, pi/2] and remember the sign
        int sign = 1;
        if (tempRadians > constN) {
            // Above 3pi/2 the angle maps to 2pi minus itself, and between pi and 3pi/2 to itself
            // minus pi, both with a negative sign. Between pi/2 and pi it maps to pi minus itself
            // and stays positive.
            if (tempRadians > constN + flatHalf) {
                tempRadians = constN * 2 - tempRadians;
                sign = -1;
            } else {
                tempRadians = tempRadians - constN;
                sign = -1;
            }
        } else if (tempRadians > flatHalf) {
            tempRadians = constN - tempRadians;
        }

        int tempAngleSquared = normalizeValue(square(s, tempRadians));
        int q = mulShifted(tempAngleSquared, s, normalizeValue(shiftAdjust(498, s)));
        // With x the folded angle, subtract yields q minus the larger constant, so the result is
        // x·(1 - a·x² + b·x⁴), where a and b are the two shiftAdjust constants.
        int inner = mulShifted(tempAngleSquared, s, subtract(shiftAdjust(10882, s), q));

        return mulShifted(tempRadians, s, inner + (1 << s)) * sign;

    }

    public static int cosApprox(int s, int bomb2) {

        bomb2 = normalizeValue(bomb2);

        final int flatThree = normalizeValue(scaleByConstant(s));
        final int flatHalf = normalizeValue(halved(s));
        int tempRads = bomb2;
        final int flat0 = normalizeValue(doubled(s));
        int tempNegativeness = 1;

        // bring the angle into [0, 2*pi]
        if (tempRads < 0) {

            do {
                tempRads = add(flat0, tempRads);
            } while (tempRads < 0);

        } else if (isGreater(flat0, tempRads)) {

            do {
                tempRads = subtract(flat0, tempRads);
            } while (isGreater(flat0, tempRads));

        }

        // fold into [0, pi/2] and remember the sign
        if (tempRads > flatThree) {
            // Unlike sinApprox, the band above 3pi/2 keeps a positive sign, while the bands from
            // pi/2 to 3pi/2 turn negative.
            if (tempRads > flatThree + flatHalf) {

                tempRads = (flatThree << 1) - tempRads;

            } else {

                tempRads = tempRads - flatThree;
                tempNegativeness = -1;
            }
        } else if (tempRads > flatHalf) {
            tempRads = flatThree - tempRads;
            tempNegativeness = -1;
        }

        final int resa = normalizeValue(square(s, tempRads));
        final int resA = shiftAdjust(2428, s);
        int j = shiftAdjust(32551, s);

        int temp2b = normalizeValue(mulShifted(resa, s, resA));
        // The result is sign·(1 - c·x² + d·x⁴). Example at 16 bits: an angle of 205887 folds to 0
        // with sign -1 and returns -65536.
        int tempTemp = mulShifted(resa, s, subtract(j, temp2b));

        return (tempTemp + (1 << s)) * tempNegativeness;

    }

    public static int shiftLeftFixed(int temp1, int s) {

        Watchdog.tick();
        int ff = temp1 << s;
        return toRaw(ff);
    }


    // the smallest length the physics tells apart from zero (the same 66 its speeds settle at)
    public static int epsilon() {

        Watchdog.tick();
        return toRaw(66);
    }

    // one over the square root of a squared length, both with the given fraction bits
    public static int inverseSqrt(int bits, int squared) {

        Watchdog.tick();
        // Example at 16 bits: 262144 gives a root of 131072 and a result of 32768. A squared value
        // of 0 makes reciprocalOf divide by zero.
        return reciprocalOf(bits, sqrtFixed(bits, squared));
    }

    // the nearest whole value, kept with the given fraction bits
    public static int roundFixed(int bits, int value) {

        Watchdog.tick();
        // Adds one half and then clears the fraction. At 16 bits, 98304 becomes 131072 and -98304
        // becomes -65536, so halves round upward.
        return toRaw((value + (1 << (bits - 1))) >> bits << bits);
    }

    // the whole part of a value with 16 fraction bits
    public static int toInt(int value) {

        Watchdog.tick();
        // The arithmetic shift floors, so -32768 gives -1.
        return value >> 16;
    }

}

package unnamed;

/**
 * Values are 20.12 fixed point, where 4096 is 1.0.
 */
public abstract class FixedMath {

    public static final int toFixed(int val) {
        // Only integers with a magnitude below 524288 survive the shift.
        return val << 12;
    }

    // 12868 is pi in fixed point
    public static final int degreesToRadians(int deg) {
        // Takes whole degrees and returns fixed radians: 90 gives 6434, which is pi/2.
        return deg * 12868 / 180;
    }

    // Squared distance from the point (aSx, aSz) to the line through
    // (bStx, bStz) and (bEdx, bEdz)
    public static final int pointSegmentDistance(int aSx, int aSz, int bStx, int bStz, int bEdx, int bEdz) {
        // Orders the endpoints by x. The distance does not depend on direction.
        if (bStx > bEdx) {
            int bEx = bStx;
            bStx = bEdx;
            bEdx = bEx;
            bEx = bStz;
            bStz = bEdz;
            bEdz = bEx;
        }
        int d1 = scaledMul(bEdx - bStx, bEdx - bStx) + scaledMul(bEdz - bStz, bEdz - bStz);
        int d2 = scaledMul(bStz - aSz, bEdx - bStx);
        int d3 = scaledMul(bStx - aSx, bEdz - bStz);
        if (d1 == 0) {
            // A zero-length segment defines no line, so the largest int is returned.
            return Integer.MAX_VALUE;
        }
        int a2 = scaledMul(d2, d2) + scaledMul(d3, d3);
        int b2 = scaledMul(d2, d3);
        // a2 - 2 * b2 is (d2 - d3) squared, the squared cross product, divided here by the squared
        // length.
        return fixedDiv(a2 - 2 * b2, d1);
    }

    // Converts a fixed-point value to a decimal string (4 places),
    // without any floating-point math
    public static final String toDecimalString(int fix) {
        int hi = 0;
        int lo;
        String str;

        if (fix < 0) {
            hi = 1; // Flags that the value is negative
            fix = -fix;
        }
        lo = fix & 0xFFF; // The fractional bits
        fix = fix >> 12; // The integer part
        // Example: 6144 (1.5) gives lo 2048, then 5000, so "1.5000". The fraction is truncated,
        // not rounded.
        lo = 10000 * lo >> 12; // The decimal part
        str = Integer.toString(lo);
        while (str.length() < 4) {
            str = new StringBuffer("0").append(str).toString(); // Padding
        }
        str = new StringBuffer(String.valueOf(hi != 0 ? "-" : "")).append(Integer.toString(fix)).append(".").append(str).toString();
        return str;
    }

    // Converts a fixed-point value to a decimal string, rounded and cut
    // to the given number of decimal places.
    public static final String formatFixedDigits(int fix, int decimals) {
        String str;
        str = toDecimalString(roundFixed(fix, decimals)); // XXXX.YYYY
        // decimals must be 0 to 4. With 0 the text keeps the point, e.g. "2.".
        return str.substring(0, str.length() - 4 + decimals); // XXXX.YY
    }

    // Add 1/2 to the decimals that will be truncated. One can then truncate the
    // decimal part, getting an integer whose absolute value is closer to reality.
    public static final int roundFixed(int fix, int decimals) {
        // Since the constants 0.5, 0.05, 0.005... cannot be represented exactly
        // in a base 2 fixed-point number, we have to estimate them with the
        // proper accuracy.
        int round5;
        if (decimals < 0 || decimals > 4) {
            decimals = 4;
        }
        round5 = 0;
        if (decimals == 0) {
            round5 = 4096 / 2;
            // -1 stops the later checks from matching.
            decimals = -1;
        }
        if (decimals == 1) {
            // This is nearest to 0.05 * 4096 = 204.8. The cases below give 20 and 2 after
            // truncation, and 4 decimals add nothing.
            round5 = 205;
        }
        if (decimals == 2) {
            round5 = 4096 / 200;
        }
        if (decimals == 3) {
            round5 = 4096 / 2000;
        }
        if (fix < 0) {
            round5 = -round5;
        }
        return fix + round5;
    }

    // Rounds a fixed-point value
    public static final int roundToInt(int x) {
        // Halves round away from zero: 6144 gives 2 and -6144 gives -2. Negative values are
        // rounded as their magnitude, since the shift floors: -4096 gives -1.
        return x >= 0 ? x + 1 * 4096 / 2 >> 12 : -(-x + 4096 / 2 >> 12);
    }

    // Divides two fixed-point values.
    // Large dividends are pre-shifted (together with the divisor) so that
    // the shifted dividend stays inside 32-bit bounds.
    public static final int fixedDiv(int a, int b) {
        if (b == 4096) {
            return a; // Dividing by one
        }
        if ((b & 0xFFF) == 0) {
            // Also taken for b == 0, which throws ArithmeticException.
            return a / (b >> 12); // Cut if b is an integer
        }

        int sign = 0;

        if (a < 0) {
            a = -a;
            sign++;
        }
        if (b < 0) {
            b = -b;
            sign++;
        }
        int r = 0;
        // r is picked so that a << (12 - r) stays below 2^31; 413695 << 12 is just under it.
        if (a > 413695) {
            r += 3;
        }
        if (a > 4100095) {
            r += 1;
        }
        if (a > 8257535) {
            r += 2;
        }
        if (a > 32833535) {
            r += 2;
        }
        if (a > 132120575) {
            r += 2;
        }
        if (r > 0) { // b needs to be pre-shifted to prevent overflow
            // half is 2^(r - 1), e.g. 4 for r = 3, so b >> r rounds to nearest.
            int half = 1 << (r - 1); // Round off...
            a += half;
            b += half;
        }
        r = (a << (12 - r)) / (b >> r);
        return (sign & 1) != 0 ? -r : r;
    }

    // Multiplies two fixed-point values.
    public static final int fixedMul(int a, int b) {
        // The long product keeps all 64 bits before scaling back.
        return (int) (((long) a * (long) b) >> 12);
    }

    // Multiplies two fixed-point values with reduced precision (each shifted down by 6 bits).
    public static final int scaledMul(int a, int b) {
        // Each factor loses its low 6 bits, and the product is already in 12-bit scale.
        return (a >> 6) * (b >> 6);
    }

    // Gives the absolute value of a fixed-point value.
    public static final int abs(int x) {
        return x < 0 ? -x : x;
    }

    // Gives the square root of a fixed-point value, iterating n times.
    public static final int sqrtIterate(int a, int n) {
        if (a < 0) {
            throw new ArithmeticException();
        }
        if (a == 0) {
            // Returning early avoids dividing by a zero guess.
            return 0;
        }

        // + binds before >>, so the first guess is (a + 1.0) / 2.
        int squareRoot = a + (1 * 4096 * 1) >> 1;
        for (int i = 0; i < n; i++) {
            squareRoot = (squareRoot + fixedDiv(a, squareRoot)) >> 1;
        }
        return squareRoot < 0 ? 0 : squareRoot;
    }

    // Gives the square root of a fixed-point value.
    public static final int sqrt(int a) {
        int n;
        n = 8;
        // Larger inputs start further from the root and need more iterations.
        if (a > 100 * 4096) {
            n = 12;
        }
        if (a > 1000 * 4096) {
            n = 16;
        }
        return sqrtIterate(a, n);
    }

    // Sine of a fixed-point angle in radians, looked up by degree with interpolation
    public static final int sin(int radians) {
        while (radians < 0) {
            radians += 25736;    // 2pi in fixed point
        }
        // Exactly 25736 is kept and looked up as 360 degrees.
        if (radians > 25736) {
            radians %= 25736;
        }
        // 714 is one degree in tenths of fixed radians (12868 / 180 = 71.5). factor holds tenths
        // of a degree.
        int index = radians * 10 / 714; // angle in degrees
        int factor;

        // Multiples of pi/2 are looked up without interpolation
        if (radians == 0 || radians == 6434 || radians == 12868 || radians == 19302 || radians == 25736) {
            factor = 0;
        } else {
            factor = radians * 100 / 714 - index * 10;
        }

        if (index <= 90) {
            return sinInterpolated(index, factor);
        }
        // The mirrored quadrants count tenths back from 180 and 360 degrees, so that the
        // interpolation moves toward the smaller angle; 180 itself falls to the third quadrant.
        if (index < 180) {
            index = 1800 - index * 10 - factor;
            return sinInterpolated(index / 10, index % 10);
        }
        if (index <= 270) {
            return -sinInterpolated(index - 180, factor);
        }
        index = 3600 - index * 10 - factor;
        return -sinInterpolated(index / 10, index % 10);
    }

    public static final int sinInterpolated(int index, int factor) {
        // sinTable needs entries 0 to 90. Index 90 is read without interpolation.
        if (factor > 0 && factor < 10 && index < 90) {
            return sinTable[index] + (sinTable[index + 1] - sinTable[index]) / 10 * factor;
        } else {
            return sinTable[index];
        }
    }

    public static final int cos(int radians) {
        // 6435 is pi/2 rounded up.
        return sin(radians + 6435); // shifted by pi/2
    }

    public static int[] sinTable;
}

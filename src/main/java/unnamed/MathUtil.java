/*
 * Static numeric helpers for the expression code: signed number parsing, a sign function, and two
 * natural-logarithm routines, one using repeated square roots and one using a series.
 */
package unnamed;

public final class MathUtil {
    public static double parseNumber(String s) {
        // Leading signs fold into mul, with each minus flipping it, so "--3" gives 3 and "-+2"
        // gives -2.
        int mul=1;
        int i = 0;
        while ((i < s.length())&&
        	((s.charAt(i) == '-')||(s.charAt(i) == '+'))) {
            if (s.charAt(i) == '-') {
		mul*=-1;
            }
	    i++;
        }
        String p=s.substring(i);
        if((p.charAt(0)>'9')||(p.charAt(0)<'0')) {
            return 1;
        }
        return Double.parseDouble(p)*mul;
    }
    /**
     * Uses ln d ≈ 2^n(d^(1/2^n) - 1). Roots are taken until the next root rounds to 1 or 31 roots
     * are taken, and pwr = 2^n scales the result back. Non-positive d becomes NaN and stays NaN.
     */
    public static double logApprox(double d) {
        double pwr=1;
        int sqrtN = 0;
	 if(d<=0) {
            d=Double.NaN;
        }
        while ((sqrtN < 31)&&(Math.sqrt(d)!=1)) {
            //Take repeated square roots of d.
            d = Math.sqrt(d);
            sqrtN++;
        }
        int ii = 0;
        while (ii < sqrtN) {
            pwr*=2;
            ii++;
        }
            //Multiply by the nth power of 2 where n is 
            //the number of square 
            //roots we can take of d, then subtract that nth power of 2 from it.
            return (pwr*d)-pwr;
    }
    public static int sign(double d) {
        if(d>0) { return 1; }
        return -1;
    }
    /**
     * Expects 0 < x < 1. Doubling until past 1 and then halving once puts x in (0.5, 1], and n
     * counts the doublings kept. A 25-term odd series of 2·atanh((x-1)/(x+1)) then gives ln x, and
     * n·ln 2 is subtracted. For x = 0.25, the series term is 0 and n = 2, giving -2 ln 2.
     */
    private static double lnSeries(double x) {
        if(!(x>0)) {
            return Double.NaN;
        }
        double result = 0;
        int n = 0;
        double xn;
        while (x > 0 && x <= 1) {
            x *= 2;
            n++;
        }
        x /= 2;
        n--;
        x = (x - 1) / (x + 1);
        xn = x;
        double xsq = x * x;
        for (long a = 1; a < 50; a += 2) {
            result += xn / a;
            xn *= xsq;
        }
        result *= 2;
        for (int k = 0; k < n; k++) {
            result += -0.6931471805599453D;
        }
        return result;
    }
    public static double naturalLog(double x) {
        if (!(x > 0)) {
            return Double.NaN;
        }
        if (x == 1) {
            return 0;
        }
        // Values above 1 are inverted, because lnSeries only scales its input upward.
        if (x > 1) {
            x = 1 / x;
            return -lnSeries(x);
        }
        return lnSeries(x);
    }
}

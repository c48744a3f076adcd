package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the function solver, the menu's fourth cell, by typing an interval and an f(x) built from
 * grid cells, then waiting for the bisection result in blue.
 */
public class FunctionTest {
    static final int PLUS = 0, MINUS = 1, X = 5, SQRT = 8;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(RIGHT, DOWN);
    }

    /** Solves f(x)=x op rest on [x1, x2], returning the blue result. */
    static String solve(String x1, String x2, int op, String rest) throws InterruptedException {
        press(FIRE);
        type(x1);
        press(DOWN);
        type(x2);
        press(DOWN);
        grid(X);
        grid(op);
        type(rest);
        press(RIGHT_SOFT);
        waitForResult();
        String result = blue().trim();
        press(RIGHT_SOFT, LEFT_SOFT);
        return result;
    }

    @Test
    public void findsTheRoot() throws Exception {
        // x-1 changes sign on [0,2] and its zero is exactly 1.
        assertEquals("x=1.0", solve("0", "2", MINUS, "1"));
    }

    @Test
    public void bisectsToTheBracketAndReportsNoSignChange() throws Exception {
        // x+1 stays positive on [0,2], so no sign change is found.
        assertEquals("no zero function", solve("0", "2", PLUS, "1"));
        press(FIRE);
        type("0");
        press(DOWN);
        type("2");
        press(DOWN);
        grid(X);
        grid(MINUS);
        grid(SQRT);
        press(LEFT);
        type("2");
        press(RIGHT_SOFT);
        waitForResult();
        // The bisection stops about 3e-5 above sqrt 2, so this exact text fixes its stopping
        // point.
        assertEquals("x=1.41424560546875", blue().trim());
    }
}

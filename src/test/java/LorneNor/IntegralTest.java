package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the integral tool, the menu's third cell: open types the bounds, then each test enters
 * f(x) with grid cells and reads I= from blue, or an error from red.
 */
public class IntegralTest {
    static final int PLUS = 0, X = 5, SQRT = 8;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(DOWN);
    }

    /** Opens the tool and types x1 and x2; the caret is then in the f(x) field. */
    static void open(String x1, String x2) throws InterruptedException {
        press(FIRE);
        type(x1);
        press(DOWN);
        type(x2);
        press(DOWN);
    }

    @Test
    public void integratesAndGoesBackToTheFields() throws Exception {
        open("0", "2");
        grid(X);
        grid(PLUS);
        type("1");
        press(RIGHT_SOFT);
        waitForResult();
        // x+1 over [0,2] is exactly 4, which the result must match to the last digit.
        assertEquals("I=4.0", blue().trim());
        press(RIGHT_SOFT);
        assertTrue(screen(), screen().contains("x+1"));
        press(LEFT_SOFT);
    }

    @Test
    public void fallsBackToTheThreeEighthsRuleWhenFIsUndefinedOutside() throws Exception {
        open("0", "1");
        grid(SQRT);
        press(LEFT);
        grid(X);
        press(RIGHT_SOFT);
        waitForResult();
        // The expected 0.66429 falls short of the exact 2/3 by about 0.0024, so it pins the
        // fallback rule's result.
        assertEquals("I=0.664289025838954", blue().trim());
        press(RIGHT_SOFT, LEFT_SOFT);
    }

    @Test
    public void mistakesShowTheirMessageInRed() throws Exception {
        open("0", "2");
        press(RIGHT_SOFT);
        waitForResult();
        assertEquals("an empty f(x) stops the script", "Syntax error", red());
        press(RIGHT_SOFT, LEFT_SOFT);
        // A missing x1 is reported at once, so no waitForResult is needed.
        open("", "2");
        grid(X);
        press(RIGHT_SOFT);
        assertEquals("Input Values Error", red());
        press(LEFT_SOFT);
    }
}

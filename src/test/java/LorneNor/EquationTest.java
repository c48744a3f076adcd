package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the equation tool, opened from the second menu cell: solve picks order 2, types three
 * coefficients a line apart and asks for the roots with the right soft key.
 */
public class EquationTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(RIGHT);
    }

    static void solve(String a0, String a1, String a2) throws InterruptedException {
        press(FIRE);
        type("2");
        press(FIRE);
        type(a0);
        press(DOWN);
        type(a1);
        press(DOWN);
        type(a2);
        press(RIGHT_SOFT);
    }

    @Test
    public void givesBothRoots() throws Exception {
        // As 1, -3 and 2 these are x*x-3x+2, whose roots 2 and 1 are drawn as two blue strings.
        solve("1", "#3", "2");
        assertEquals("x1=2.0x2=1.0", blue());
        press(LEFT_SOFT);
        assertEquals(Boolean.TRUE, field("mainMenuActive"));
    }

    @Test
    public void refusesOrder1AndReportsNoRootAndBadInput() throws Exception {
        press(FIRE);
        type("1");
        press(FIRE);
        assertFalse(screen(), screen().contains("a0"));
        press(LEFT_SOFT);
        // With 1, 0, 1 there is no real root, and further down an empty a0 is refused.
        solve("1", "0", "1");
        assertEquals("no solutions", red());
        press(LEFT_SOFT);
        solve("", "1", "1");
        assertEquals("Input Values Error", red());
        press(LEFT_SOFT);
    }
}

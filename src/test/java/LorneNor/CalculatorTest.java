/*
 * Drives the calculator screen through the emulated keypad: each test clears the line, enters
 * keys, evaluates with the right soft key and compares the blue result or red message. Tests run
 * in name order because a_ needs ans still undefined, before any evaluation has stored one.
 */
package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalculatorTest {
    /**
     * Grid cells count row by row, five to a row, so ANS=22 is reached by DOWN, four more DOWNs
     * and two RIGHTs.
     */
    static final int PLUS = 0, MINUS = 1, OPEN = 7, CLOSE = 8, LN = 11, SIN = 13, ANS = 22, PI = 24,
            CS = 26, RAD_DEG = 27;

    @BeforeClass
    public static void openCalculator() throws Exception {
        start();
        // FIRE on the untouched menu opens the first tool, the calculator.
        press(FIRE);
    }

    static String eval() throws InterruptedException {
        press(RIGHT_SOFT);
        return blue();
    }

    @Test
    public void a_mistakesShowTheirMessageInRed() throws Exception {
        grid(ANS);
        assertEquals("", eval());
        assertEquals("ans not defined", red());
        grid(CS);
        type("2");
        grid(PLUS);
        eval();
        assertTrue(red(), red().length() > 0);
        grid(CS);
        grid(OPEN);
        type("2");
        eval();
        assertEquals("')' expected", red());
    }

    @Test
    public void b_evaluatesAndGoesBack() throws Exception {
        grid(CS);
        type("2");
        grid(PLUS);
        type("3");
        assertEquals("5.0", eval());
        press(LEFT_SOFT);
        assertEquals(Boolean.TRUE, field("mainMenuActive"));
        press(FIRE);
    }

    @Test
    public void c_signsDecimalsAnsAndFunctions() throws Exception {
        grid(CS);
        // '#' enters a minus and '*' a decimal point, so this line is -2-7.5, giving -9.5.
        type("#2");
        grid(MINUS);
        type("7*5");
        assertEquals("-9.5", eval());
        grid(CS);
        type("2");
        grid(MINUS);
        grid(ANS);
        assertEquals("the stored -9.5 comes back as text after a minus", "11.5", eval());
        grid(CS);
        grid(SIN);
        press(LEFT);
        type("30");
        // sin(30) is taken in radians until RAD_DEG switches to degrees, where it gives about 0.5.
        assertEquals("-0.9880316240928618", eval());
        grid(RAD_DEG);
        assertEquals("0.49999999999999994", eval());
        grid(CS);
        grid(LN);
        press(LEFT);
        type("2");
        assertEquals("0.6931471805599453", eval());
        grid(CS);
        grid(PI);
        assertEquals("3.141592653589793", eval());
    }
}

package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the linear system tool, the menu's fifth cell, with size 2: rows are typed coefficient by
 * coefficient and the result is read from blue plus red.
 */
public class SystemTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(DOWN, DOWN);
    }

    /** Types the rows a*x1+b*x2=c, RIGHT jumping over "x1  +" and "x2=". */
    static String solve(String[] row1, String[] row2) throws InterruptedException {
        press(FIRE);
        type("2");
        press(FIRE);
        String[][] rows = {row1, row2};
        for (int r = 0; r < 2; r++) {
            type(rows[r][0]);
            press(RIGHT, RIGHT);
            type(rows[r][1]);
            press(RIGHT);
            type(rows[r][2]);
            press(DOWN);
        }
        press(RIGHT_SOFT);
        waitForResult();
        String result = blue() + red();
        press(RIGHT_SOFT, LEFT_SOFT);
        return result;
    }

    @Test
    public void solvesTwoByTwo() throws Exception {
        // 2x1+3x2=7 and x1-x2=1 give x1=2 and x2=1.
        assertEquals("x1=2.0x2=1.0", solve(new String[] {"2", "3", "7"}, new String[] {"1", "#1", "1"}));
    }

    @Test
    public void pivotsAndReportsASingularSystem() throws Exception {
        // x1+2x2=5 and 3x1+4x2=6 solve to -4 and 4.5; the rounding in the expected digits ties the
        // test to the elimination order.
        assertEquals("x1=-3.9999999999999987x2=4.499999999999999", solve(new String[] {"1", "2", "5"}, new String[] {"3", "4", "6"}));
        // The second row is twice the first, so there is no unique solution.
        assertEquals("no unique solution", solve(new String[] {"1", "1", "2"}, new String[] {"2", "2", "4"}));
    }
}

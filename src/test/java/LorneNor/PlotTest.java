package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the plot tool, the menu's last cell, by reading the canvas's graphValues array, one value
 * per screen column, and the blue axis labels. plot types the x range, then inserts each grid cell
 * with a LEFT after it so the next cell lands inside the call just inserted.
 */
public class PlotTest {
    static final int X = 5, COS = 13;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(DOWN, DOWN, RIGHT);
    }

    static void plot(String minX, String maxX, int... cells) throws InterruptedException {
        press(FIRE);
        type(minX);
        press(DOWN);
        type(maxX);
        press(DOWN);
        for (int i = 0; i < cells.length; i++) {
            grid(cells[i]);
            press(LEFT);
        }
        press(RIGHT_SOFT);
        waitForResult();
    }

    @Test
    public void plotsEveryColumnOfF() throws Exception {
        plot("#3", "3", X);
        double[] values = (double[]) field("graphValues");
        int width = canvas().getWidth();
        for (int column = 0; column < width; column++) {
            // For f(x)=x on [-3,3] column c holds -3+6c/(width-1): column 0 is -3 and the last
            // column 3.
            assertEquals(-3 + 6.0 * column / (width - 1), values[column], 1e-9);
        }
        assertTrue(blue(), blue().contains("-3.0") && blue().contains("3.0"));
        press(RIGHT_SOFT);
        assertTrue("Back keeps the typed text", screen().contains("-3") && screen().contains("x"));
        press(LEFT_SOFT);
    }

    @Test
    public void labelsALargeMaximumWithItsExponent() throws Exception {
        plot("0", "100000000", X);
        String labels = blue();
        press(RIGHT_SOFT, LEFT_SOFT);
        // 1e8 prints as 1.0E8, and the x maximum and y maximum labels are drawn last, back to
        // back.
        assertTrue("x labels, then the y maximum: " + labels, labels.endsWith("1.0E81.0E8"));
    }

    @Test
    public void plotsCosineInRadiansAndRejectsAnEmptyF() throws Exception {
        // 6*2832 is 6.2832, near 2π, so the middle column sits near π, where cos in radians is -1.
        plot("0", "6*2832", COS, X);
        double[] values = (double[]) field("graphValues");
        int width = canvas().getWidth();
        assertEquals(1, values[0], 1e-9);
        assertEquals(-1, values[(width - 1) / 2], 1e-3);
        press(RIGHT_SOFT, LEFT_SOFT);
        plot("0", "1");
        assertTrue(red().length() > 0);
        press(RIGHT_SOFT, LEFT_SOFT);
    }
}

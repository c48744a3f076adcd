package LorneNor;

import static LorneNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.AboutCanvas;
import unnamed.MainCanvas;

/**
 * Checks the main menu, the About screen and exit. Name order matters: the About test runs first,
 * and the menu test ends by exiting the MIDlet, which has to come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void aboutStopsScrollingOnceBothHeldArrowsAreUp() throws Exception {
        press(LEFT_SOFT);
        // Both arrows are held at once through raw key events and released in the opposite order,
        // so the check covers one arrow being released while the other is still down.
        display().keyPressed(DOWN);
        settle();
        display().keyPressed(UP);
        settle();
        display().keyReleased(UP);
        display().keyReleased(DOWN);
        settle();
        AboutCanvas about = (AboutCanvas) current();
        int offset = about.scrollOffset;
        // 1.5 seconds with no change in offset shows that nothing keeps scrolling the text.
        Thread.sleep(1500);
        int later = about.scrollOffset;
        press(RIGHT_SOFT);
        assertEquals("no repeat timer is left running", offset, later);
    }

    @Test
    public void menuOpensEachToolAboutAndExits() throws Exception {
        press(RIGHT, DOWN);
        // The menu is two cells wide and three high, with index row*2+column: RIGHT then DOWN from
        // 0 gives 3, and a move past an edge leaves the index where it is.
        assertEquals(3, field("cursorIndex"));
        press(RIGHT, DOWN, DOWN);
        assertEquals("the highlight stops at the grid's edges", 5, field("cursorIndex"));
        press(UP, UP, LEFT);
        assertEquals(0, field("cursorIndex"));

        // The flag each tool's first screen leaves for its keys: calculator grid, order prompt,
        // integral fields, bisection script, system size prompt, plot fields.
        String[] toolFlags = {"calculatorActive", "equationOrderPrompt", "integralSolverActive",
                "functionSolverActive", "systemSizePrompt", "plotActive"};
        // Each move steps from the previous tool's cell to the next, visiting cells 0 to 5 in
        // order.
        int[][] moves = {{}, {RIGHT}, {LEFT, DOWN}, {RIGHT}, {DOWN, LEFT}, {RIGHT}};
        for (int tool = 0; tool < 6; tool++) {
            press(moves[tool]);
            press(FIRE);
            assertEquals(toolFlags[tool], Boolean.TRUE, field(toolFlags[tool]));
            press(LEFT_SOFT);
            assertEquals("back in the menu from tool " + tool, Boolean.TRUE, field("mainMenuActive"));
        }

        press(LEFT_SOFT);
        assertTrue(current() instanceof AboutCanvas);
        press(RIGHT_SOFT);
        assertTrue(current() instanceof MainCanvas);
        assertEquals(Boolean.TRUE, field("menuDrawn"));

        // RIGHT_SOFT on the menu exits the MIDlet.
        press(RIGHT_SOFT);
        waitFor("the app to exit", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof TextInputMIDlet);
            }
        }, 5000);
    }
}

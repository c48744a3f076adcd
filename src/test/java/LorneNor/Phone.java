package LorneNor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import unnamed.MainCanvas;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless device inside the test JVM, presses
 * its keys and reads the screen: the text each paint draws, by colour, since the last key press.
 * One MIDlet per JVM (surefire does not reuse forks).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, CLEAR = -8;

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "LorneNor.TextInputMIDlet"});
        waitFor("the main canvas", new Condition() {
            public boolean holds() {
                return current() instanceof MainCanvas;
            }
        }, 10000);
        final DisplayAccess real = display();
        MIDletBridge.getMIDletAccess().setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(
                Phone.class.getClassLoader(), new Class[] {DisplayAccess.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("paint")) {
                            J2SEDisplayGraphics g = (J2SEDisplayGraphics) args[0];
                            args[0] = new Recorder(g);
                        }
                        return m.invoke(real, args);
                    }
                }));
    }

    private static final StringBuffer blue = new StringBuffer(), red = new StringBuffer(),
            all = new StringBuffer();

    /** Paints to the screen as usual and keeps the text drawn, char by char calls included. */
    static final class Recorder extends J2SEDisplayGraphics {
        Recorder(J2SEDisplayGraphics g) {
            super(g.getGraphics(), g.getImage());
        }

        public void drawString(String s, int x, int y, int anchor) {
            synchronized (all) {
                all.append(s);
                (getColor() == 0xFF ? blue : getColor() == 0xFF0000 ? red : new StringBuffer()).append(s);
            }
            super.drawString(s, x, y, anchor);
        }
    }

    /** The text drawn since the last key press, in any colour, in blue or in red. */
    public static String screen() {
        synchronized (all) {
            return all.toString();
        }
    }

    public static String blue() {
        synchronized (all) {
            return blue.toString();
        }
    }

    public static String red() {
        synchronized (all) {
            return red.toString();
        }
    }

    public static TextInputMIDlet midlet() {
        return (TextInputMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    public static MainCanvas canvas() {
        return midlet().canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    /** Holds the key until the paint that handles it has run, as a person's key press does. */
    public static void press(int keyCode) throws InterruptedException {
        synchronized (all) {
            all.setLength(0);
            blue.setLength(0);
            red.setLength(0);
        }
        display().keyPressed(keyCode);
        settle();
        display().keyReleased(keyCode);
        settle();
    }

    public static void press(int... keyCodes) throws InterruptedException {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    /** Types digits, '#' and '*' on the keypad. */
    public static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Opens the grid under the input line and inserts its cell: five cells to a row. */
    public static void grid(int cell) throws InterruptedException {
        press(DOWN);
        for (int i = 0; i < cell / 5; i++) {
            press(DOWN);
        }
        for (int i = 0; i < cell % 5; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Waits for a script run or a plot to draw its result, in blue or in red. */
    public static void waitForResult() throws InterruptedException {
        waitFor("a result", new Condition() {
            public boolean holds() {
                return blue().length() + red().length() > 0 && Boolean.FALSE.equals(get("scriptRunning"));
            }
        }, 30000);
        settle();
    }

    static Object get(String name) {
        try {
            return field(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets queued key and paint events run. */
    public static void settle() throws InterruptedException {
        Thread.sleep(60);
        for (int i = 0; i < 2; i++) {
            final Object done = new Object();
            final boolean[] ran = {false};
            synchronized (done) {
                display().getDisplay().callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            ran[0] = true;
                            done.notifyAll();
                        }
                    }
                });
                long end = System.currentTimeMillis() + 5000;
                while (!ran[0] && System.currentTimeMillis() < end) {
                    done.wait(100);
                }
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A canvas field, private ones included. */
    public static Object field(String name) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas());
    }

    /** The text of a canvas char buffer up to its first '\n', '\r' or '\f'. */
    public static String text(String buffer) throws Exception {
        char[] chars = (char[]) field(buffer);
        int end = 0;
        while (chars[end] != '\n' && chars[end] != '\r' && chars[end] != '\f') {
            end++;
        }
        return new String(chars, 0, end);
    }
}

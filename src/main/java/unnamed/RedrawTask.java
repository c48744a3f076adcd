package unnamed;

import java.util.TimerTask;

/**
 * Calls redraw on the main canvas each time the timer fires.
 */
public final class RedrawTask extends TimerTask {
    //Invokes redraw in the canvas on schedule.
    public MainCanvas c;
    public RedrawTask(MainCanvas canvas) {
        c=canvas;
    }
    public final void run() {
        c.redraw();
    }
}

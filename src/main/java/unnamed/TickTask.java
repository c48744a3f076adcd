package unnamed;

import java.util.TimerTask;

/**
 * Calls tick on the main canvas each time the timer fires.
 */
public final class TickTask extends TimerTask {
    //Invokes tick in the canvas on schedule.
    public MainCanvas c;
    public TickTask(MainCanvas canvas) {
        c=canvas;
    }
    public final void run() {
        c.tick();
    }
}

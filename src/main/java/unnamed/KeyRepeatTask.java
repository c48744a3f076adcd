package unnamed;

import java.util.TimerTask;

/**
 * Called by the key timer every 100 ms while a scroll key is held.
 */
public final class KeyRepeatTask extends TimerTask {
    //Invokes repeatKey in the canvas on schedule.
    public AboutCanvas c;
    public KeyRepeatTask(AboutCanvas canvas) {
        c=canvas;
    }
    public final void run() {
        c.repeatKey();
    }
}

/*
 * Timer task whose run does nothing; the constructor ignores its canvas argument.
 */
package unnamed;

import java.util.TimerTask;

public final class EmptyTask extends TimerTask {
    public EmptyTask(MainCanvas parent) {
    }
    public final void run() {
    }
}

/*
 * Cancels a task and stops its Swing timer together through one cancel call.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;

import javax.swing.Timer;

public class TimedCancellation implements Cancellable {
    public final Cancellable cancellable;
    public final Timer timer;
    public final CancellationOwner owner;

    public TimedCancellation(CancellationOwner owner, Cancellable cancellable, Timer timer) {
        this.owner = owner;
        this.cancellable = cancellable;
        this.timer = timer;
    }

    @Override
    public void cancel() {
        // The task is cancelled first; if its cancel throws, the timer is not stopped.
        cancellable.cancel();
        timer.stop();
    }
}

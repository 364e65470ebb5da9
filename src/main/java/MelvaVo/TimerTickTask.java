/*
 * The task a RepeatingTimer schedules. Each run happens on the Timer thread and posts a Runnable
 * to the Swing event queue, which ticks the timer's listener.
 */
package MelvaVo;

import java.awt.EventQueue;
import java.util.TimerTask;

public class TimerTickTask extends TimerTask
{
    public final RepeatingTimer timer;

    public TimerTickTask(RepeatingTimer timer)
    {
        this.timer = timer;
    }

    @Override
    public void run()
    {
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is read only when the Runnable runs on the event thread, so the
                // tick is skipped if no listener is set by then.
                if (RepeatingTimer.getListener(timer) != null)
                {
                    RepeatingTimer.getListener(timer).tick();
                }
            }
        });
    }
}

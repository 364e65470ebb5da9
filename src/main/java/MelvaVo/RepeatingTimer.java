/*
 * A repeating tick source with a period in milliseconds that can be started and stopped. refresh
 * schedules a TimerTickTask on a shared java.util.Timer, and reset cancels it. A non-null task
 * means the timer is running. Changing the period of a running timer restarts it with the new
 * period.
 */
package MelvaVo;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatingTimer implements ViewSelection
{
    /**
     * A single Timer, and so a single timer thread, is shared by every instance.
     */
    private static final Timer TIMER = new Timer();

    private int periodMillis;
    private FrameTickListener listener;
     private TimerTask task;

    public RepeatingTimer(int period)
    {
        listener = null;
        task = null;

        setSelection(period);
    }

    @Override
    public void addListener(FrameTickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setSelection(int period)
    {
        if (period <= 0)
        {
            // Zero or negative periods become 1 ms, because scheduleAtFixedRate rejects a period
            // of 0 or less.
            period = 1;
        }

        if (period != periodMillis)
        {
            periodMillis = period;

            // A running timer is cancelled and rescheduled, while a stopped one only stores the
            // new period.
            if (task != null)
            {
                reset();
                refresh();
            }
        }
    }

    @Override
    public int getSelection()
    {
        return periodMillis;
    }

    @Override
    public void refresh()
    {
        if (task != null)
        {
            return; // already running
        }

        task = new TimerTickTask(this);
        // The first tick comes after one full period and the following ticks at that fixed rate;
        // with 40 ms, ticks fall at 40, 80, 120 ms and so on.
        TIMER.scheduleAtFixedRate(task, periodMillis, periodMillis);
    }

    @Override
    public void reset()
    {
        if (task == null)
        {
            return; // not running
        }

        task.cancel();
        task = null;
    }

    @Override
    public boolean isActive()
    {
        return task != null;
    }

    public static FrameTickListener getListener(RepeatingTimer timer)
    {
        return timer.listener;
    }
}

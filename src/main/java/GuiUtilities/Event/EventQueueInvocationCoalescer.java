package GuiUtilities.Event;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugManager;

import javax.swing.SwingUtilities;

/**
 * This class will coalesce runnables to run on a queue. It will not add anything new to
 * the queue as long as it's not processed. If the task has been executed, it will execute
 * again later. This object is not thread-safe and all invocations need to be made on the
 * event dispatch thread. This object cannot be reused once closed, create a new one if
 * needed
 * @see SwingUtilities#isEventDispatchThread()
 * @see SwingUtilities#invokeLater(Runnable)
 */
public class EventQueueInvocationCoalescer
{
    private final Runnable mRunnable;

    /**
     * Counts invoke calls since the last run; it is only used for the debug message and to decide
     * whether a task is already queued.
     */
    private int mInvocationCount = 0;
    private boolean mClosed = false;

    public EventQueueInvocationCoalescer(Runnable runnable)
    {
        mRunnable = runnable;
    }

    public void invoke()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        Preconditions.checkState(!mClosed, "Attempting to invoke after the coalescer has been closed.");
        mInvocationCount++;
        // A count above 1 means a task is already queued on the EDT and will pick up this
        // invocation too, so nothing new is scheduled.
        if (mInvocationCount > 1)
        {
            return;
        }
        scheduleRunnable();
    }

    private void scheduleRunnable()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // check that it has not been closed. this can happen
                // if the runnable has been queued to be run but since
                // then it has been close
                if (mClosed)
                {
                    return;
                }
                printDebug(String.format("Invoking [%s] (%d invocations coalesced)", mRunnable, mInvocationCount));
                // Reset before running, so an invoke made from inside the runnable schedules a
                // fresh run instead of being lost.
                mInvocationCount = 0;
                mRunnable.run();
            }
        });
    }

    private static void printDebug(String toPrint)
    {
        DebugManager.getDefault().printDebug(EventQueueInvocationCoalescer.class.getSimpleName() + ": " + toPrint);
    }

    /**
     * Closes the coalescer to prevent further invocations to happen
     * and to prevent the queued runnable to execute
     * should be called on the EDT
     */
    public void close()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The count is left as is; since the object cannot be reused, no later invoke will read
        // it.
        mClosed = true;
    }
}

package GuiUtilities.Event;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Checks of the calling thread, and ways to run code on the event dispatch thread.
 */
public final class EventQueueUtilities
{
    private EventQueueUtilities()
    {
    }

    /**
     * @throws IllegalStateException if the caller is not on the event dispatch thread
     */
    public static void ensureEventDispatcherThread()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            throw new IllegalStateException("Must be called on the event dispatch thread, not on "
                + Thread.currentThread().getName());
        }
    }

    /**
     * @throws IllegalStateException if the caller is on the event dispatch thread
     */
    public static void ensureNotEventDispatcherThread()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            throw new IllegalStateException("Must not be called on the event dispatch thread");
        }
    }

    /**
     * Runs the task at once on the event dispatch thread, or queues it there from another thread.
     */
    public static void invokeNowOrLater(Runnable runnable)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // On the event dispatch thread the task runs before this returns. From another thread
            // it runs later.
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Runs the task on the event dispatch thread and waits for it; from another thread, what the
     * task throws comes back wrapped in an InvocationTargetException.
     */
    public static void invokeAndWaitFromAnyThread(Runnable runnable)
        throws InterruptedException, InvocationTargetException
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch
            // thread, so the task runs directly there. What it throws then comes through
            // unwrapped.
            runnable.run();
            return;
        }
        SwingUtilities.invokeAndWait(runnable);
    }
}

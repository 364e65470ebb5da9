package GuiUtilities.Event;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * A custom event queue that will intercept events. To use this, call {@link #install(EventQueueInterceptor)}
 * with whatever you would like to do
 * <p>
 * Only one interceptable event queue is installed: if one is already installed, installing again returns
 * the existing queue and the new interceptor is not used.
 * <p>
 * After {@link #install(EventQueueInterceptor) installing}, the custom event queue will be used for all event processing,
 * so keep the work done by the interceptor to a minimum.
 */
public class InterceptableEventQueue extends EventQueue
{
    private final EventQueueInterceptor mInterceptor;
    /**
     * Depth of nested dispatchEvent calls on this queue; 0 means no dispatch is in progress.
     */
    private long mRecursionLevel;
    /**
     * Set on every fetch, so it ends up false if a nested pump, such as a modal dialog, fetched
     * events during an outer dispatch.
     */
    private boolean mMainEventPump = true;

    /**
     * Installs the given interceptor if no interception queue has yet been installed
     * @param interceptor
     * @return the active interceptable event queue
     */
    public static InterceptableEventQueue install(EventQueueInterceptor interceptor)
    {
        if (isInstalled())
        {
            // The cast holds because isInstalled just checked the type; the interceptor passed in
            // is ignored in this case.
            return (InterceptableEventQueue)Toolkit.getDefaultToolkit().getSystemEventQueue();
        }

        InterceptableEventQueue queue = new InterceptableEventQueue(interceptor);
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
        DebugUtilities.printTrace("Custom event queue installed with interceptor: " + interceptor);
        return queue;
    }

    public static boolean isInstalled()
    {
        return Toolkit.getDefaultToolkit().getSystemEventQueue() instanceof InterceptableEventQueue;
    }

    // prefer the install method over calling this constructor directly
    public InterceptableEventQueue(EventQueueInterceptor interceptor)
    {
        mInterceptor = Preconditions.checkNotNull(interceptor);
    }

    @Override
    public AWTEvent getNextEvent() throws InterruptedException
    {
        // A fetch while the level is above 0 comes from a nested pump, which marks the outer event
        // as not from the main pump.
        mMainEventPump = mRecursionLevel == 0;
        return super.getNextEvent();
    }

    @Override
    public void dispatchEvent(AWTEvent event)
    {
        boolean dispatched = false;
        try
        {
            // Exceptions from the event itself are caught below and reported to dispatchFailed
            // instead of reaching the EventQueue.
            beforeDispatch(event);
            super.dispatchEvent(event);
            dispatched = true;
            dispatchSucceeded(event);
        }
        catch (Throwable t)
        {
            if (dispatched)
            {
                // dispatchSucceeded already lowered the level; errors rethrown from the interceptor pass on
                throw t;
            }
            dispatchFailed(event, t);
        }
        finally
        {
            // Runs after either path; by then the level has been lowered, so only the outermost
            // dispatch reports dispatchEnded.
            dispatchEnded(event);
        }
    }

    private void beforeDispatch(AWTEvent event)
    {
        try
        {
            if (mRecursionLevel == 0)
            {
                mInterceptor.beforeDispatch(event);
            }
        }
        catch (Throwable t)
        {
            swallowInterceptorException(t);
        }
        finally
        {
            // In finally so the level always rises, matching the decrease in dispatchSucceeded or
            // dispatchFailed even if the interceptor threw.
            increaseRecursionLevel();
        }
    }

    private void dispatchSucceeded(AWTEvent event)
    {
        // Decrease first, so a level of 0 after it identifies the outermost dispatch.
        decreaseRecursionLevel();
        if (mRecursionLevel != 0)
        {
            return;
        }

        try
        {
            mInterceptor.dispatchSucceeded(event, mMainEventPump);
        }
        catch (Throwable t)
        {
            swallowInterceptorException(t);
        }
    }

    private void dispatchFailed(AWTEvent event, Throwable t)
    {
        decreaseRecursionLevel();
        if (mRecursionLevel != 0)
        {
            // only failures at the bottom of the EDT call stack are passed
            // to the interceptor, nested failures are just logged
            DebugManager.getDefault().printException("Unhandled error on EDT", t);
            return;
        }

        try
        {
            mInterceptor.dispatchFailed(event, t);
        }
        catch (Throwable thrown)
        {
            swallowInterceptorException(thrown);
        }
    }

    private void dispatchEnded(AWTEvent event)
    {
        if (mRecursionLevel != 0)
        {
            return;
        }

        try
        {
            mInterceptor.dispatchEnded(event);
        }
        catch (Throwable t)
        {
            swallowInterceptorException(t);
        }
    }

    private static void swallowInterceptorException(Throwable t)
    {
        // Errors are rethrown so that failures such as OutOfMemoryError are not hidden; everything
        // else is only logged.
        Throwables.propagateIfInstanceOf(t, Error.class); // errors such as OutOfMemoryError are rethrown

        DebugUtilities.printException("EDT Profiler Warning: problem occured during event interception on the EDT ", t);
    }

    private void decreaseRecursionLevel()
    {
        mRecursionLevel--;
        // A negative level means the increase and decrease calls stopped matching.
        Preconditions.checkState(mRecursionLevel >= 0, "Recursion is now: " + mRecursionLevel);
    }

    private void increaseRecursionLevel()
    {
        mRecursionLevel++;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " with interceptor " + mInterceptor;
    }
}

package GuiUtilities.Worker;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Calls an asynchronous call again and again, waiting the period after each call has ended
 * before the next starts, so calls never overlap. The listener hears each call's outcome.
 * While disabled, the period passes without a call. A failed call stops the task unless told
 * otherwise.
 */
public class PeriodicTask implements Cancellable
{
    private final AsynchronousCallable mCallable;
    private final CallListener mListener;
    private final Timer mTimer;
    private volatile boolean mEnabled = true;
    private volatile boolean mExecuting;
    private volatile boolean mCancelled;
    private volatile boolean mShouldStopOnException = true;
    private TaskController mCurrentCall;

    public PeriodicTask(AsynchronousCallable callable, CallListener listener, int periodMillis)
    {
        mCallable = callable;
        mListener = listener;
        mTimer = new Timer(periodMillis, new ActionListener()
        {
            // Swing timers fire on the event dispatch thread, so every call after the first starts
            // there.
            public void actionPerformed(ActionEvent e)
            {
                execute();
            }
        });
        // One firing per restart: the next call is scheduled only from handleFinally, after the
        // previous call has ended, so calls never overlap.
        mTimer.setRepeats(false);
    }

    /**
     * @param immediate make the first call now rather than after one period
     */
    public void start(final boolean immediate)
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public void run()
            {
                if (immediate)
                {
                    execute();
                }
                else
                {
                    mTimer.restart();
                }
            }
        });
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public void setShouldStopOnException(boolean shouldStopOnException)
    {
        mShouldStopOnException = shouldStopOnException;
    }

    /** @return True while a call is running. */
    public boolean isExecuting()
    {
        return mExecuting;
    }

    /** Stops the task and cancels the running call. */
    public synchronized void cancel()
    {
        mCancelled = true;
        mTimer.stop();
        if (mCurrentCall != null)
        {
            mCurrentCall.cancel();
        }
    }

    private void execute()
    {
        // A cancelled task neither calls nor restarts the timer, so it stays stopped.
        if (mCancelled)
        {
            return;
        }
        // While disabled, the timer is restarted without a call, so the task checks again one
        // period later.
        if (!mEnabled)
        {
            mTimer.restart();
            return;
        }
        mExecuting = true;
        TaskController call = mCallable.call(new CallListener()
        {
            public void handleSuccess(Object result)
            {
                mListener.handleSuccess(result);
            }

            public void handleException(Exception e)
            {
                mListener.handleException(e);
                // The listener hears the exception first. Setting mCancelled stops the restart in
                // handleFinally, which ends the task.
                if (mShouldStopOnException)
                {
                    mCancelled = true;
                }
            }

            public void handleCancel()
            {
                mListener.handleCancel();
            }

            public void handleFinally()
            {
                // Cleared before the listener's handleFinally, so isExecuting is already false
                // there.
                mExecuting = false;
                mListener.handleFinally();
                EventQueueUtilities.invokeNowOrLater(new Runnable()
                {
                    public void run()
                    {
                        // A cancel that comes during a call is seen here, and the next call is not
                        // scheduled.
                        if (!mCancelled)
                        {
                            mTimer.restart();
                        }
                    }
                });
            }
        });
        // Set under the lock that cancel holds, so cancel sees either no call or this one.
        synchronized (this)
        {
            mCurrentCall = call;
        }
    }
}

package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

import javax.swing.SwingUtilities;

/**
 * Runs its work on the Swing Event Dispatch Thread while being called from another thread.
 * Cancellation is only checked before the work starts.
 */
public abstract class CurrentDictationCallable implements CancellableCallable
{
    private final WorkflowCallableSerializer mManager;
    
    /**
     * Volatile because cancel() and call() run on different threads.
     */
    private volatile boolean mCancelled = false;

    public CurrentDictationCallable(final WorkflowCallableSerializer manager)
    {
        this.mManager = manager;
    }

    @Override
    public final Object call() throws Exception // NOSONAR Common way to handle exceptions in callables
    {
        // A cancelled callable returns null without touching the EDT or cleaning the manager's
        // list.
        if (mCancelled)
        {
            return null;
        }

        // One-element arrays carry the result and the exception out of the anonymous Runnable,
        // since captured locals must be effectively final.
        final Object[] result = new Object[1];
        final Exception[] exception = new Exception[1];

        // invokeAndWait blocks until the work is done. Calling call() from the EDT itself throws
        // an Error, so this must run off the EDT.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    result[0] = callSpi();
                }
                catch (Exception ex)
                {
                    exception[0] = ex;
                }
                // Cleanup runs whether callSpi succeeded or threw, and it runs on the EDT.
                CurrentDictationCallable.this.mManager.cleanCurrentDictationCallableList();
            }
        });

        if (exception[0] != null)
        {
            // The exception from callSpi is rethrown unchanged on the calling thread, instead of
            // surfacing wrapped in an InvocationTargetException.
            throw exception[0];
        }

        return result[0];
    }
    
    /**
     * Subclasses should implement this method instead of {@link java.util.concurrent.Callable#call()}. The
     * subclass implementation is called on the Swing Event Dispatch Thread.
     * 
     * @see #call()
     * @return The callable result.
     * @throws Exception Throws an exception if the Callable cannot produce a result.
     */
    public abstract Object callSpi() throws Exception;
    
    @Override
    public void cancel()
    {
        mCancelled = true;
    }
}

package GuiUtilities.Worker;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.tools.lib.concurrent.Cancellable;

/**
 * Runs a worker on a thread of its own and hands the outcome to the worker's handlers on the
 * event dispatch thread. A cancel stops waiting for the work: the thread is interrupted, the
 * worker's handleCancel runs, and a result that still comes is dropped.
 */
public class WorkerController implements Cancellable
{
    private final Worker mWorker;
    private Thread mThread;
    /**
     * Set by the first of success, failure or cancel. Later outcomes find it set and run no
     * handler.
     */
    private boolean mFinished;
    private final java.util.List<Runnable> mFinishListeners = new java.util.ArrayList<Runnable>();
    private final java.util.concurrent.CountDownLatch mDone = new java.util.concurrent.CountDownLatch(1);
    private Object mResult;
    private Exception mException;
    /**
     * True when call() ended after a cancel, so get reports a cancellation rather than the result.
     */
    private boolean mDropped;

    public WorkerController(Worker worker)
    {
        mWorker = worker;
    }

    public Worker getWorker()
    {
        return mWorker;
    }

    /** Runs the task on the event dispatch thread once the worker's handler has run. */
    public synchronized void addFinishListener(Runnable listener)
    {
        mFinishListeners.add(listener);
    }

    /** Starts the work; a controller runs its worker once. */
    public synchronized WorkerController start()
    {
        // A controller runs its worker once. A second start fails even after the first has ended.
        if (mThread != null)
        {
            throw new IllegalStateException("The worker was already started");
        }
        mThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    final Object result = mWorker.call();
                    // The outcome is recorded before any handler is queued, so get can return
                    // before the handlers run.
                    done(result, null);
                    finish(new Runnable()
                    {
                        public void run()
                        {
                            mWorker.handleSuccess(result);
                        }
                    });
                }
                catch (final Exception e)
                {
                    done(null, e);
                    finish(new Runnable()
                    {
                        public void run()
                        {
                            mWorker.handleException(e);
                        }
                    });
                }
            }
        }, "Worker " + mWorker.getClass().getName());
        // As a daemon, a running worker does not keep the JVM alive on exit.
        mThread.setDaemon(true);
        mThread.start();
        return this;
    }

    private synchronized void done(Object result, Exception exception)
    {
        mResult = result;
        mException = exception;
        mDropped = mFinished;
        mDone.countDown();
    }

    /**
     * Waits until the worker's call() has ended; the handlers may still be to run.
     * @return What call() returned.
     * @throws java.util.concurrent.CancellationException if the work was cancelled first
     * @throws java.util.concurrent.ExecutionException if call() failed; the cause is its exception
     */
    public Object get() throws InterruptedException, java.util.concurrent.ExecutionException
    {
        // The latch counts down only when call() returns. Polling every 100 ms lets a cancel that
        // comes first end the wait.
        while (!mDone.await(100, java.util.concurrent.TimeUnit.MILLISECONDS))
        {
            synchronized (this)
            {
                if (mFinished)
                {
                    throw new java.util.concurrent.CancellationException("The work was cancelled");
                }
            }
        }
        synchronized (this)
        {
            // call() ended after a cancel, so even a successful result is withheld.
            if (mDropped)
            {
                throw new java.util.concurrent.CancellationException("The work was cancelled");
            }
            if (mException != null)
            {
                throw new java.util.concurrent.ExecutionException(mException);
            }
            return mResult;
        }
    }

    /**
     * A cancel before start still runs handleCancel. A later start runs call(), but its outcome is
     * dropped.
     */
    public void cancel()
    {
        Thread thread;
        synchronized (this)
        {
            thread = mThread;
        }
        if (thread != null)
        {
            // Interrupting only asks. call() stops early only if it checks for interruption or
            // blocks interruptibly.
            thread.interrupt();
        }
        finish(new Runnable()
        {
            public void run()
            {
                mWorker.handleCancel();
            }
        });
    }

    public synchronized boolean isFinished()
    {
        return mFinished;
    }

    /** Runs the first outcome's handler only. */
    private void finish(final Runnable handler)
    {
        synchronized (this)
        {
            if (mFinished)
            {
                return;
            }
            mFinished = true;
        }
        // The handler and the finish listeners run in one task, and the listeners run even if the
        // handler throws.
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    handler.run();
                }
                finally
                {
                    for (Runnable listener : mFinishListeners)
                    {
                        listener.run();
                    }
                }
            }
        });
    }
}

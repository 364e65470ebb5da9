/*
 * Holds one task's outcome under the object's lock. The first of setResult, setException or cancel
 * sets mDone, stores the outcome and wakes threads waiting in get, and the rest return at once.
 * The listener callbacks then go to the invoker as one runnable, with handleFinally in a finally
 * block so it follows even a failing callback. get gives the stored outcome to each caller.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.concurrent.TimeoutException;

/**
 * A task controller that is completed from outside through setResult or setException. The outcome
 * reaches the listener through the invoker, once: success, exception or cancel, then finally.
 * Whatever comes after the first outcome is ignored.
 */
public class BasicTaskController implements TaskController {

    private final Cancellable mCancellable;
    private final CallListener mListener;
    private final Invoker mInvoker;

    private boolean mDone = false;
    private boolean mCancelled = false;
    private Object mResult;
    private Exception mException;

    public BasicTaskController(Cancellable cancellable, CallListener listener, Invoker invoker) {
        mCancellable = cancellable;
        mListener = listener;
        mInvoker = invoker;
    }

    public void setResult(final Object result) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            // Stored before mDone is set, both under the lock, so a waiter woken by notifyAll
            // reads the result.
            mResult = result;
            mDone = true;
            notifyAll();
        }
        mInvoker.invoke(new Runnable() {
            public void run() {
                try {
                    mListener.handleSuccess(result);
                } finally {
                    mListener.handleFinally();
                }
            }
        });
    }

    public void setException(final Exception exception) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mException = exception;
            mDone = true;
            notifyAll();
        }
        mInvoker.invoke(new Runnable() {
            public void run() {
                try {
                    mListener.handleException(exception);
                } finally {
                    mListener.handleFinally();
                }
            }
        });
    }

    public void cancel() {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mCancelled = true;
            mDone = true;
            notifyAll();
        }
        // Cancels the underlying work outside the lock and after mDone is set, so a later
        // setResult or setException from that work is ignored.
        mCancellable.cancel();
        mInvoker.invoke(new Runnable() {
            public void run() {
                try {
                    mListener.handleCancel();
                } finally {
                    mListener.handleFinally();
                }
            }
        });
    }

    public synchronized Object get() throws ExecutionException, InterruptedException, CancellationException {
        while (!mDone) {
            wait();
        }
        return getOutcome();
    }

    /**
     * @param timeout in milliseconds
     */
    public synchronized Object get(long timeout)
            throws ExecutionException, InterruptedException, CancellationException, TimeoutException {
        // With a timeout of 1000 and a wake after 400 ms, the loop waits again for 600. A timeout
        // of 0 or less throws TimeoutException at once if the task is not done, and never reaches
        // wait(0), which would wait without end.
        long end = System.currentTimeMillis() + timeout;
        while (!mDone) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        return getOutcome();
    }

    private Object getOutcome() throws ExecutionException {
        // Cancel is checked first. A failure is rethrown wrapped, with the task's exception as
        // cause; otherwise the stored result is returned, which may be null.
        if (mCancelled) {
            throw new CancellationException("Task cancelled");
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        return mResult;
    }

    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    public synchronized boolean isDone() {
        return mDone;
    }
}

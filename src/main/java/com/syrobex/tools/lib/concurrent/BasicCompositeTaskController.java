/*
 * Ends a composite task under a controller: parts report their result or exception with a context,
 * and finished() or cancel() ends the whole once, setting mDone and waking threads blocked in get.
 * The flags are read and set under the object's lock, and each listener callback is handed to the
 * invoker as its own runnable. get gives null after finished and throws CancellationException
 * after a cancel.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.concurrent.TimeoutException;

/**
 * A task controller for a task made of parts, completed from outside: each part reports through
 * addPartialSuccess or addPartialException, and finished() ends the whole. Every callback reaches
 * the listener through the invoker; nothing is reported after the end or a cancel.
 */
public class BasicCompositeTaskController implements TaskController {

    private final Cancellable mCancellable;
    private final CompositeCallListener mListener;
    private final Invoker mInvoker;

    private boolean mDone = false;
    private boolean mCancelled = false;

    public BasicCompositeTaskController(Cancellable cancellable, CompositeCallListener listener, Invoker invoker) {
        mCancellable = cancellable;
        mListener = listener;
        mInvoker = invoker;
    }

    public void addPartialSuccess(final Object result, final Object context) {
        synchronized (this) {
            if (mDone) {
                return;
            }
        }
        mInvoker.invoke(new Runnable() {
            public void run() {
                mListener.handlePartialSuccess(result, context);
            }
        });
    }

    public void addPartialException(final Exception e, final Object context) {
        synchronized (this) {
            if (mDone) {
                return;
            }
        }
        mInvoker.invoke(new Runnable() {
            public void run() {
                mListener.handlePartialException(e, context);
            }
        });
    }

    public void finished() {
        synchronized (this) {
            if (mDone) {
                return;
            }
            // A second finished(), or one after a cancel, returns above, so handleFinally is
            // reported once.
            mDone = true;
            notifyAll();
        }
        mInvoker.invoke(new Runnable() {
            public void run() {
                mListener.handleFinally();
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
        // The parts are cancelled before the listener hears of it, and handleCancel and
        // handleFinally share one runnable, so finally follows the cancel even if handleCancel
        // throws.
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

    /**
     * Waits for the end; the parts' results went to the listener, so there is no result here.
     */
    public synchronized Object get() throws ExecutionException, InterruptedException, CancellationException {
        while (!mDone) {
            wait();
        }
        return getOutcome();
    }

    public synchronized Object get(long timeout)
            throws ExecutionException, InterruptedException, CancellationException, TimeoutException {
        // Works to a deadline because wait can return early: with a timeout of 500 and a wake
        // after 200 ms, the loop waits again for 300. A timeout of 0 or less throws at once unless
        // the task is already done.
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

    private Object getOutcome() {
        // A finished composite has no result of its own, so only a cancel changes the outcome.
        if (mCancelled) {
            throw new CancellationException("Task cancelled");
        }
        return null;
    }

    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    public synchronized boolean isDone() {
        return mDone;
    }
}

package com.syrobex.tools.lib.concurrent;

/**
 * A callable that is cancelled cooperatively: callSpi checks checkCancelled() as it goes, which
 * throws CancelledException once cancel() was called.
 */
public abstract class AbstractCancellableCallable implements CancellableCallable {

    /**
     * Thrown by checkCancelled() after cancel().
     */
    @SuppressWarnings("serial")
    public static class CancelledException extends Exception {
        public CancelledException() {
            super("Cancelled");
        }
    }

    /**
     * Volatile, so that a cancel() from another thread is seen by the thread running callSpi.
     */
    private volatile boolean mCancelled = false;

    public final Object call() throws Exception {
        // A cancel before the call starts throws here, so callSpi does not run at all.
        checkCancelled();
        return callSpi();
    }

    public abstract Object callSpi() throws Exception;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    protected void checkCancelled() throws CancelledException {
        if (mCancelled) {
            throw new CancelledException();
        }
    }
}

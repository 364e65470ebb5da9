/*
 * Holds the outcome of one outgoing action so the sending thread can block until it arrives. Each
 * instance takes the next id from a shared counter when it is built. Another thread later stores a
 * result or a throwable, and that releases the latch. The waiting thread calls waitForResult and
 * then get.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CallResponse {
    /**
     * Shared by all instances; generateRPC hands out 0, 1, 2 and so on under the class lock, so
     * two threads never get the same id.
     */
    private static int mRpcIdGenerator = 0;
    /**
     * Count of one: the first setResult or setException opens it, and a later countDown has no
     * effect.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private final int mRpcId;
    private final Action mAction;
    private Throwable mThrowable;
    private Serializable mResult;

    public CallResponse(Action action) {
        mAction = action;
        mRpcId = generateRPC();
    }

    public int getRpcId() {
        return mRpcId;
    }

    public Action getAction() {
        return mAction;
    }

    public void setResult(Serializable result) {
        checkState();
        mResult = result;
        signalWaitingThread();
    }

    public void setException(Throwable t) {
        checkState();
        if (t instanceof ExecutionException) {
            // Forbidden because get wraps the stored throwable in an ExecutionException itself,
            // and a second layer would hide the real cause.
            throw new IllegalArgumentException("The exception passed in is of type ExecutionException. This is forbiden.", t);
        }
        mThrowable = t;
        signalWaitingThread();
    }

    public Serializable get() throws ExecutionException {
        // Call this only after waitForResult returns true; before that both fields are unset and
        // null comes back. A stored throwable is thrown wrapped, and getCause gives the original.
        if (mThrowable != null) {
            throw new ExecutionException(mThrowable);
        }
        return mResult;
    }

    public boolean waitForResult(int timeoutMs) throws InterruptedException {
        // Returns false if no result or exception arrives in time; for example, waitForResult(500)
        // with no answer returns false after about 500 ms. The latch also makes the stored fields
        // visible to the waiting thread.
        return mLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void checkState() {
        if (mResult != null || mThrowable != null) {
            throw new IllegalStateException("Result or throwable has already been set.");
        }
    }

    private void signalWaitingThread() {
        mLatch.countDown();
    }

    private static synchronized int generateRPC() {
        return mRpcIdGenerator++;
    }
}

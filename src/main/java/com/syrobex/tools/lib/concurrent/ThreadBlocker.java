package com.syrobex.tools.lib.concurrent;

/**
 * Helper class to block a thread.
 * <p>
 * The thread to be blocked calls block(); another thread unblocks it by calling wakeup(),
 * or cancel(String) to make block() throw a CancelledBlockException.
 * Once wakeup() has been called, the thread is unblocked and later calls to block() return at once.
 */
public class ThreadBlocker {

    /**
     * Set only while a thread is inside block(); read by isBlocked().
     */
    private boolean mBlocked = false;
    /**
     * Never reset, so one wakeup() or cancel() releases every later block() at once.
     */
    private boolean mWokenUp = false;
    /**
     * Non-null means cancelled; cancel() stores "" for a null message so the null check still sees
     * the cancellation.
     */
    private String mCancelMessage = null;

    /**
     * Block the calling thread. Must only be called in the thread that is to be blocked.
     * Once the thread is woken up, it returns normally, also if the operation was cancelled.
     */
    public void blockNoThrow() {
        try {
            block();
        } catch (CancelledBlockException e) {
        }
    }

    /**
     * Block the calling thread. Must only be called in the thread that is to be blocked.
     * Once the thread is woken up, it will return normally, or throw a CancelledBlockException if the
     * operation was cancelled. An interruption of the waiting thread cancels the block.
     *
     * @throws CancelledBlockException if the block was cancelled.
     */
    public synchronized void block() throws CancelledBlockException {
        mBlocked = true;
        // Loop guards against spurious wakeups; only mWokenUp ends the wait.
        while (!mWokenUp) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // Interruption is turned into a cancellation, which also sets mWokenUp, so the
                // loop exits on the next check.
                cancel(e.toString());
            }
        }
        mBlocked = false;
        if (mCancelMessage != null) {
            // Thrown on every call after a cancel, since mCancelMessage is never cleared.
            throw new CancelledBlockException(mCancelMessage) {
            };
        }
    }

    /**
     * Unblock the blocked thread, from any thread.
     */
    public synchronized void wakeup() {
        mWokenUp = true;
        this.notifyAll();
    }

    /**
     * Cancel a block operation.
     *
     * @param cancellationMsg the cancellation message, {@code null} is treated as an empty message
     */
    public synchronized void cancel(String cancellationMsg) {
        mCancelMessage = (cancellationMsg == null) ? "" : cancellationMsg;
        wakeup();
    }

    /**
     * Test if a thread is currently blocked in block().
     * @return true if a thread is currently in block().
     */
    public synchronized boolean isBlocked() {
        return mBlocked;
    }
}

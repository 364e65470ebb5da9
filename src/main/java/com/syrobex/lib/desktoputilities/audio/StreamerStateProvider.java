package com.syrobex.lib.desktoputilities.audio;

/**
 * A global access point to the currently single StreamerState.
 */
public interface StreamerStateProvider {

    /**
     * Calls the runnable with a lock for this StreamerState
     *
     * @param runnable
     *            the runnable to run
     */
    public void invokeWithLock(StreamerStateRunnable runnable);
}

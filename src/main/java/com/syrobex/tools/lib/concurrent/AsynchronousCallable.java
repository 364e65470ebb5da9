package com.syrobex.tools.lib.concurrent;

/**
 * A call that runs asynchronously and reports its outcome to the listener; the returned controller
 * cancels or waits on it.
 */
public interface AsynchronousCallable {

    /**
     * Each call reports to the listener passed to it. The returned controller is for cancelling
     * and waiting.
     */
    TaskController call(CallListener callListener);
}

package com.syrobex.tools.lib.concurrent;

/**
 * Helpers for asynchronous callables.
 */
public class AsynchronousUtilities {

    /**
     * Runs the callable and waits for its result on the calling thread.
     */
    public static Object blockForResult(AsynchronousCallable callable)
            throws ExecutionException, InterruptedException, CancellationException {
        // The result comes from the controller's get(), so the listener is a no-op.
        return callable.call(CallListener.NULL_LISTENER).get();
    }
}

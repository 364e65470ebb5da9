/*
 * Runs callables one at a time on a private single-slot executor, blocking until each one
 * finishes, but only while flagged as loaded. Otherwise it returns null without running anything.
 */
package com.syrobex.rwl.integration;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ComMessageSender {

    private final BoundedExecutor mBoundedExecutor = new BoundedExecutor(1);
    /**
     * Volatile, so a flag set on one thread is seen by threads calling execute.
     */
    private volatile boolean mLoaded;

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    private boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Blocks the caller until the callable completes. A callable's exception arrives wrapped in
     * ExecutionException. A null result is ambiguous, since an unloaded sender also returns null.
     */
    public Object execute(Callable callable) throws InterruptedException, ExecutionException {
        if (!isLoaded()) {
            return null;
        }
        return CallableUtilities.execute(callable, mBoundedExecutor).get();
    }
}

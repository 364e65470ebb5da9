package com.syrobex.tools.lib.concurrent;

/**
 * Pairs an asynchronous callable with the context its result is reported under.
 */
public final class AsynchronousCallableBundle {

    private final AsynchronousCallable mCallable;
    /**
     * This is the key under which the outcome is reported. In an AccumulatingCallListener, bundles
     * with equal contexts overwrite each other.
     */
    private final Object mContext;

    public AsynchronousCallableBundle(AsynchronousCallable callable, Object context) {
        mCallable = callable;
        mContext = context;
    }

    public AsynchronousCallable getCallable() {
        return mCallable;
    }

    public Object getContext() {
        return mContext;
    }
}

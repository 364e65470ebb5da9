/*
 * Forwards every callback unchanged to the wrapped listener, held in a public final field, so
 * subclasses can override single callbacks such as handleFinally to add work around the
 * forwarding.
 */
package com.syrobex.tools.lib.concurrent;

public class CallListenerWrapper<T> implements CallListener<T> {

    public final CallListener<T> mWrappedCallListener;

    public CallListenerWrapper(CallListener<T> callListener) {
        mWrappedCallListener = callListener;
    }

    public void handleSuccess(T result) {
        mWrappedCallListener.handleSuccess(result);
    }

    public void handleException(Exception e) {
        mWrappedCallListener.handleException(e);
    }

    public void handleCancel() {
        mWrappedCallListener.handleCancel();
    }

    public void handleFinally() {
        mWrappedCallListener.handleFinally();
    }
}

package com.syrobex.tools.lib.concurrent;

/**
 * Empty implementation of CallListener; subclasses override only the callbacks they need.
 */
public class CallAdapter<T> implements CallListener<T> {

    /**
     * The class is not abstract, so it serves as is as a listener that ignores everything, as
     * NULL_LISTENER does.
     */
    public void handleSuccess(T result) {
    }

    public void handleException(Exception e) {
    }

    public void handleCancel() {
    }

    public void handleFinally() {
    }
}

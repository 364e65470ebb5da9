package com.syrobex.tools.lib.concurrent;

/**
 * Receives the outcome of an asynchronous call: one of success, exception or cancel, then finally.
 */
public interface CallListener<T> {

    /**
     * Shared no-op listener for callers that want no notifications.
     */
    CallListener NULL_LISTENER = new CallAdapter();

    void handleSuccess(T result);

    void handleException(Exception e);

    /**
     * After a cancel, neither handleSuccess nor handleException follows.
     */
    void handleCancel();

    /**
     * Called after success, exception or cancel, whatever occurred.
     */
    void handleFinally();
}

/*
 * Passes each of the four CallListener callbacks unchanged to the listener given at construction.
 * A subclass that overrides one callback replaces only that forward.
 */
package com.syrobex.rwl.note;

import com.syrobex.tools.lib.concurrent.CallListener;

public class ForwardingCallListener implements CallListener {
    /**
     * There is no null check, so a null delegate fails with NullPointerException at the first
     * callback.
     */
    private final CallListener mDelegate;

    public ForwardingCallListener(final CallListener delegate) {
        mDelegate = delegate;
    }

    @Override
    public void handleSuccess(final Object result) {
        mDelegate.handleSuccess(result);
    }

    @Override
    public void handleException(final Exception exception) {
        mDelegate.handleException(exception);
    }

    @Override
    public void handleCancel() {
        mDelegate.handleCancel();
    }

    @Override
    public void handleFinally() {
        mDelegate.handleFinally();
    }
}

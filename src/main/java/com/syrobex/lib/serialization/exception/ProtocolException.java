/*
 * Forwards each constructor to ServiceException and is extended by UnsupportedProtocolException;
 * the cause-only form copies the cause's message and stack trace.
 */
package com.syrobex.lib.serialization.exception;

public class ProtocolException extends ServiceException {

    private static final long serialVersionUID = 5362548203219820945L;

    public ProtocolException() {
        super();
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}

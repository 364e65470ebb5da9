/*
 * Subtype of ServiceException with no behaviour of its own; the cause-only constructor inherits
 * its copying of the cause's message and stack trace.
 */
package com.syrobex.lib.serialization.exception;

public class CommunicationException extends ServiceException {

    private static final long serialVersionUID = 3394515106892011553L;

    public CommunicationException() {
        super();
    }

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }
}

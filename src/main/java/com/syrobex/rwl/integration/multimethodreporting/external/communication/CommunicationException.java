/*
 * Checked error for failures talking to the other side; Connection.TimeoutException extends it, so
 * timeouts surface as this type.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

public class CommunicationException extends Exception {
    public CommunicationException(String msg) {
        super(msg);
    }

    public CommunicationException(String msg, Throwable t) {
        super(msg, t);
    }
}

/*
 * A checked exception declared by IvCommunicator methods, built from a message, a cause, or both.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

public class IvCommunicatorException extends Exception {
    public IvCommunicatorException(String message) {
        super(message);
    }

    public IvCommunicatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public IvCommunicatorException(Throwable cause) {
        super(cause);
    }
}

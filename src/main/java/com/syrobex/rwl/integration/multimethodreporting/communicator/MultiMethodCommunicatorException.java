/*
 * Checked exception that pairs a failed communicator operation's message with its cause.
 */
package com.syrobex.rwl.integration.multimethodreporting.communicator;

public class MultiMethodCommunicatorException extends Exception {

    public MultiMethodCommunicatorException(String message, Exception ex) {
        super(message, ex);
    }
}

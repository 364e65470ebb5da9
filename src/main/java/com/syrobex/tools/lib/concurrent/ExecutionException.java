package com.syrobex.tools.lib.concurrent;

/**
 * Thrown when getting the result of a task that ended with an exception; the cause is that
 * exception.
 */
@SuppressWarnings("serial")
public class ExecutionException extends Exception {

    /**
     * Without a message, the cause's toString becomes the message.
     */
    public ExecutionException(Throwable cause) {
        super(cause);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}

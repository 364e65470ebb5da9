package com.syrobex.tools.lib.concurrent;

/**
 * Thrown by ThreadBlocker.block() when the block was cancelled.
 */
@SuppressWarnings("serial")
public class CancelledBlockException extends Exception {

    /**
     * No cause is kept; the message alone tells why the block ended.
     */
    public CancelledBlockException(String message) {
        super(message);
    }
}

/*
 * Checked exception for rMan start-up failures, carrying a message and optionally an underlying
 * cause.
 */
package com.syrobex.rwl.integration.rMan;

public class RManDictationSystemRManInitializationException extends Exception {
    public RManDictationSystemRManInitializationException(String message) {
        super(message);
    }

    public RManDictationSystemRManInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}

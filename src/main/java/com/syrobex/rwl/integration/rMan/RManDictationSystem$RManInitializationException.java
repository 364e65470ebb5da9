package com.syrobex.rwl.integration.rMan;

/**
 * Raised when rMan cannot be started.
 */
public class RManDictationSystem$RManInitializationException extends Exception {
    public RManDictationSystem$RManInitializationException(String message) {
        super(message);
    }

    public RManDictationSystem$RManInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}

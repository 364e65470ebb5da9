/*
 * Checked exception carrying a message and, optionally, the cause of a failed initialization.
 */
package com.syrobex.lib.desktoputilities;

public class FatalInitializationException extends Exception {
    public FatalInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalInitializationException(String message) {
        super(message);
    }
}

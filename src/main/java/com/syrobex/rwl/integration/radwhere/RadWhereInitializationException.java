/*
 * Checked exception with a message and an optional cause; it adds no state of its own.
 */
package com.syrobex.rwl.integration.radwhere;

public class RadWhereInitializationException extends Exception {
    public RadWhereInitializationException(String message) {
        super(message);
    }

    public RadWhereInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}

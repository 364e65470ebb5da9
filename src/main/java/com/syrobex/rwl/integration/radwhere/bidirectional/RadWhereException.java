/*
 * Checked exception thrown by RadWhere facade operations, carrying a message, a cause, or both.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

public class RadWhereException extends Exception {

    public RadWhereException(String message) {
        super(message);
    }

    public RadWhereException(Throwable cause) {
        super(cause);
    }

    public RadWhereException(String message, Throwable cause) {
        super(message, cause);
    }

}

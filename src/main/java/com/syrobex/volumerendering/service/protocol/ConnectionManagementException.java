/*
 * Checked error raised when connection setup messages carry an unexpected tag or cannot be
 * accepted.
 */
package com.syrobex.volumerendering.service.protocol;

public class ConnectionManagementException extends Exception {

    public ConnectionManagementException(String message) {
        super(message);
    }
}

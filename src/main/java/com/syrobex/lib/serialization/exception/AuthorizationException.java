/*
 * Adds no behaviour to ServiceException; the two-argument constructor inherits its rule of
 * wrapping any cause that is not a ServiceException.
 */
package com.syrobex.lib.serialization.exception;

public class AuthorizationException extends ServiceException {

    public AuthorizationException() {}

    public AuthorizationException(String message) {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}

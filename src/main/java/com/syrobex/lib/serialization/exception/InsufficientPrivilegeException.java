/*
 * Subtype of ServiceException that only forwards its constructors; with a message and a cause, a
 * cause that is not a ServiceException gets wrapped first.
 */
package com.syrobex.lib.serialization.exception;

public class InsufficientPrivilegeException extends ServiceException {

    public InsufficientPrivilegeException() {
        super();
    }

    public InsufficientPrivilegeException(String message) {
        super(message);
    }

    public InsufficientPrivilegeException(String message, Throwable cause) {
        super(message, cause);
    }
}

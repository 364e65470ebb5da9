/*
 * Defines a DatabaseException subtype whose four constructors each forward their arguments
 * unchanged to the matching superclass constructor, letting callers catch an unreachable port
 * separately from other database failures.
 */
package com.syrobex.core.db.lib;

/**
 * Exception thrown when a DBMS port cannot be reached.
 */
public class DbmsPortUnavailableException extends DatabaseException {

    private static final long serialVersionUID = -2418178123550423635L;

    public DbmsPortUnavailableException() {
        super();
    }

    public DbmsPortUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbmsPortUnavailableException(String message) {
        super(message);
    }

    public DbmsPortUnavailableException(Throwable cause) {
        super(cause);
    }

}

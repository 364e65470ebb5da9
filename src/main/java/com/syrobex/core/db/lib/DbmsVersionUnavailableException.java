/*
 * Defines a DatabaseException subtype whose four constructors each forward their arguments
 * unchanged to the matching superclass constructor, so callers can catch a failure to obtain the
 * DBMS version separately from other database errors.
 */
package com.syrobex.core.db.lib;

/**
 * Exception thrown when the version of a DBMS cannot be obtained.
 */
public class DbmsVersionUnavailableException extends DatabaseException {

    private static final long serialVersionUID = -7051370169847190580L;

    public DbmsVersionUnavailableException() {
        super();
    }

    public DbmsVersionUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbmsVersionUnavailableException(String message) {
        super(message);
    }

    public DbmsVersionUnavailableException(Throwable cause) {
        super(cause);
    }

}

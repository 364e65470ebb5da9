/*
 * Defines a DatabaseException subtype whose four constructors each pass their arguments unchanged
 * to the matching superclass constructor, so callers can catch a driver-loading failure separately
 * from other database errors.
 */
package com.syrobex.core.db.lib;

/**
 * Exception thrown when a JDBC driver cannot be loaded.
 */
public class DbmsClassNotFoundException extends DatabaseException {

    private static final long serialVersionUID = -2371890047318469744L;

    public DbmsClassNotFoundException() {
        super();
    }

    public DbmsClassNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbmsClassNotFoundException(String message) {
        super(message);
    }

    public DbmsClassNotFoundException(Throwable cause) {
        super(cause);
    }

}

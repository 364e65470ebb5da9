package com.syrobex.core.db.lib;

/**
 * Exception thrown when a DBMS is not configured. Ensure that DBMSs are properly
 * deployed and configured before trying to use them.
 */
public class DbmsNotConfiguredException extends DatabaseException {

    /**
     * Fixed serialization ID; changing it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = -4959268812609743810L;

    public DbmsNotConfiguredException() {
        super();
    }

    public DbmsNotConfiguredException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbmsNotConfiguredException(String message) {
        super(message);
    }

    public DbmsNotConfiguredException(Throwable cause) {
        super(cause);
    }
}

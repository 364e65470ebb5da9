package com.syrobex.core.db.lib;

/**
 * Exception thrown when a timeout occurs during a connection attempt to a DBMS.
 */
public class DbmsConnectionTimeoutException extends DatabaseException {

    /**
     * Fixed serialization ID; changing it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 3057032886827471518L;

    public DbmsConnectionTimeoutException() {
        super();
    }

    public DbmsConnectionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbmsConnectionTimeoutException(String message) {
        super(message);
    }

    public DbmsConnectionTimeoutException(Throwable cause) {
        super(cause);
    }

}

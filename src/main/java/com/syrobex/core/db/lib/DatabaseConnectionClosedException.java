/*
 * A DatabaseException subtype declared by Database.getBackendConnectionInfo. Its four constructors
 * only forward the message and cause to the parent.
 */
package com.syrobex.core.db.lib;

public class DatabaseConnectionClosedException extends DatabaseException {

    private static final long serialVersionUID = 8815697438508341753L;

    public DatabaseConnectionClosedException() {
        super();
    }

    public DatabaseConnectionClosedException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseConnectionClosedException(String message) {
        super(message);
    }

    public DatabaseConnectionClosedException(Throwable cause) {
        super(cause);
    }
}

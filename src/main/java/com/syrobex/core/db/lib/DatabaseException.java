package com.syrobex.core.db.lib;

/**
 * Base of the errors of the database layer: configuring, reaching, starting and upgrading a DBMS.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 3176092873650916185L;

    public DatabaseException() {
        super();
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, as with Exception.
     */
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}

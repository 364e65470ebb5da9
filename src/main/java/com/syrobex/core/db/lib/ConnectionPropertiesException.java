package com.syrobex.core.db.lib;

/**
 * Raised when no connection properties can be resolved for a database and connection.
 */
public class ConnectionPropertiesException extends DatabaseException {
    private static final long serialVersionUID = 7558163730093121980L;

    public ConnectionPropertiesException() {
        super();
    }

    /**
     * @param message The message
     * @param cause The exception that caused the problem
     */
    public ConnectionPropertiesException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message The message
     */
    public ConnectionPropertiesException(final String message) {
        super(message);
    }

    /**
     * @param cause The exception that caused the problem
     */
    public ConnectionPropertiesException(final Throwable cause) {
        super(cause);
    }
}

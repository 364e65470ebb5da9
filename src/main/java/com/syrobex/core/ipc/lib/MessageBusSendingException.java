package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;

import java.sql.SQLException;

/**
 * Exceptions related to failed sending of messages on the MessageBus.
 * 
 * <p>
 * If this exception has a cause it must be an {@link SQLException} (and {@link #getCause()} will return that
 * {@link SQLException}).
 */
public class MessageBusSendingException extends MessageBusException {

    private static final long serialVersionUID = 5882847866861453782L;

    public MessageBusSendingException() {
    }

    public MessageBusSendingException(String message, Throwable cause) {
        super(message, cause);
        assertCause(cause);
    }

    public MessageBusSendingException(String message) {
        super(message);
    }

    public MessageBusSendingException(Throwable cause) {
        super(cause);
        assertCause(cause);
    }

    /**
     * A null cause is allowed. Any cause that is not an SQLException makes the constructor throw
     * IllegalArgumentException.
     */
    private void assertCause(Throwable cause) {
        checkArgument(cause == null || cause instanceof SQLException,
                "If this exception has a cause it must be an SQLException but was a '%s'",
                cause == null ? null : cause.getClass().getName());
    }

    /**
     * Covariant return. The cast relies on the constructor checks, and the constructors without a
     * cause make this return null.
     */
    @Override
    public synchronized SQLException getCause() {
        return (SQLException) super.getCause();
    }
}

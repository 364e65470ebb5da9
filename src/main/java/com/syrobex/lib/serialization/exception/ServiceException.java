/*
 * Base checked exception that keeps only ServiceExceptions in a cause chain: a foreign cause is
 * replaced by a ServiceException carrying its toString text and stack trace.
 */
package com.syrobex.lib.serialization.exception;

public class ServiceException extends Exception {

    private static final long serialVersionUID = -5345142462255182093L;

    public ServiceException() {}

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause == null ? null : getExceptionMessage(cause));

        if (cause == null) {
            return;
        }

        // The cause itself is not chained: its stack trace stands in for this one, and its own
        // cause, wrapped recursively, is chained instead.
        setStackTrace(cause.getStackTrace());

        Throwable causeCause = cause.getCause();
        if (causeCause != null) {
            Throwable wrapper = causeCause instanceof ServiceException ? causeCause
                    : new ServiceException(causeCause);
            initCause(wrapper);
        }
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause instanceof ServiceException ? cause : new ServiceException(cause));
    }

    private static String getExceptionMessage(Throwable aException) {
        if (aException instanceof ServiceException)
            return aException.getMessage();
        return aException.toString();
    }
}

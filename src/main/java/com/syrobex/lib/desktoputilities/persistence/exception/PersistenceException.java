/*
 * Checked exception that carries an ExceptionType alongside the usual message and cause, so
 * handlers can pick a message per type; each constructor stores the given type unchanged.
 */
package com.syrobex.lib.desktoputilities.persistence.exception;

/**
 * This exception carries an additional exception type so users can make the exception message
 * appropriate for their module.
 */
public class PersistenceException extends Exception {

    public enum ExceptionType {
        UnknownAuthor,
        ServiceUnavaible,
        UnknownOwner,
        DuplicateItem,
        GeneralServiceError,
        RevisionMismatchError,
        UnknownError
    }

    /**
     * Read by PersistenceTaskExceptionHandler as the key into its message map.
     */
    private final ExceptionType mExceptionType;

    public PersistenceException(final String message, final ExceptionType exceptionType) {
        super(message);
        mExceptionType = exceptionType;
    }

    public PersistenceException(final Throwable cause, final ExceptionType exceptionType) {
        super(cause);
        mExceptionType = exceptionType;
    }

    public PersistenceException(final String message, final Throwable cause, final ExceptionType exceptionType) {
        super(message, cause);
        mExceptionType = exceptionType;
    }

    public ExceptionType getExceptionType() {
        return mExceptionType;
    }
}

package com.syrobex.core.documentconversion.lib;

/**
 *
 * Thrown when an non-existent page number is referenced.
 *
 */
public class NoSuchPageException
    extends DocumentConversionException
{
    /**
     * Fixed serial version for serialized compatibility across builds.
     */
    private static final long serialVersionUID = 5349378419250242303L;

    /**
     * Constructs a new instance of the exception with no detail message and no cause.
     */
    public NoSuchPageException()
    {
    }

    /**
     * Constructs a new instance of the exception with the specified detail message and cause.
     *
     * Note that the detail message associated with cause is NOT automatically incorporated in this exception's detail message.
     *
     * @param message
     *            the detail message (which is saved for later retrieval by the getMessage() method).
     * @param cause
     *            the cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and indicates that the cause is nonexistent
     *            or unknown.)
     */
    public NoSuchPageException( final String message, final Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructs a new instance of the exception with the specified detail message. The cause is not initialized, and may subsequently be initialized by a call
     * to initCause( java.lang.Throwable ).
     *
     * @param message
     *            the detail message (which is saved for later retrieval by the getMessage() method).
     */
    public NoSuchPageException( final String message )
    {
        super( message );
    }

    /**
     * Constructs a new instance of the exception with the specified cause and a detail message of (cause==null ? null : cause.toString()) (which is typically a
     * class and detail message of cause). This constructor is useful for exceptions that are little more than wrappers for other throwables. .
     *
     * @param cause
     *            the cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and indicates that the cause is nonexistent
     *            or unknown.)
     */
    public NoSuchPageException( final Throwable cause )
    {
        super( cause );
    }

}

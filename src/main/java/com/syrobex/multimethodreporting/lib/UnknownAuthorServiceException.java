package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 *  Thrown if the author not known to MMR service.
 *
 */
public class UnknownAuthorServiceException extends ServiceException
{
    /**
     * Fixed so serialized instances stay readable on both sides of the connection.
     */
    private static final long serialVersionUID = -3323054489079679866L;

    /**
     * {@inheritDoc}
     *
     * @see com.syrobex.lib.serialization.exception.ServiceException#ServiceException(java.lang.String)
     */
    public UnknownAuthorServiceException(String message)
    {
        super(message);
    }

    /**
     * Wraps another exception as the cause, passed to the ServiceException constructor that takes
     * an Exception.
     */
    public UnknownAuthorServiceException(Exception e)
    {
        super(e);
    }
}

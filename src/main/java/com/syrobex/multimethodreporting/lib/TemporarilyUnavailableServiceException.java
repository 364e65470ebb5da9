package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown if the service cannot currently handle the request. This is not a fatal exception.
 *
 */
public class TemporarilyUnavailableServiceException extends ServiceException
{
    /**
     * Fixed so serialized instances stay readable on both sides of the connection.
     */
    private static final long serialVersionUID = 8727508037374635565L;

    public TemporarilyUnavailableServiceException(String message)
    {
        super(message);
    }
}

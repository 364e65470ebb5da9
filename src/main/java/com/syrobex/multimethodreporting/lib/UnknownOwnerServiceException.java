package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 *  Thrown if the owner not known to MMR service.
 *
 */
public class UnknownOwnerServiceException extends ServiceException
{
    /**
     * Fixed so serialized instances stay readable on both sides of the connection.
     */
    private static final long serialVersionUID = 1493186773851288387L;

    /**
     * {@inheritDoc}
     *
     * @see com.syrobex.lib.serialization.exception.ServiceException#ServiceException(java.lang.String)
     */
    public UnknownOwnerServiceException(String message)
    {
        super(message);
    }
}

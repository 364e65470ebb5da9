/*
 * Service exception signalling that break-glass access could not be granted, carrying a message
 * and its underlying cause.
 */
package com.syrobex.ivservice.protocol.breakglassaccess;

import com.syrobex.lib.serialization.exception.ServiceException;

public class BreakGlassAccessException
    extends ServiceException
{
    public BreakGlassAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/*
 * Message-only ServiceException subtype for a refresh already under way. It declares no
 * serialVersionUID and adds no state.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class RefreshInProgressServiceException
    extends ServiceException
{
    public RefreshInProgressServiceException(final String inMessage)
    {
        super(inMessage);
    }
}

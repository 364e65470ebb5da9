/*
 * Message-only ServiceException subtype for an invalid quick text. It keeps no extra state, so the
 * message string carries all the detail.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class InvalidQuickTextServiceException
    extends ServiceException
{
    private static final long serialVersionUID = 7491136717196890687L;

    public InvalidQuickTextServiceException(final String inMessage)
    {
        super(inMessage);
    }
}

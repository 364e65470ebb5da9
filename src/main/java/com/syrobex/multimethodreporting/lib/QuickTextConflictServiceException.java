/*
 * Message-only ServiceException subtype. It declares no serialVersionUID and adds no state.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class QuickTextConflictServiceException
    extends ServiceException
{
    public QuickTextConflictServiceException(final String inMessage)
    {
        super(inMessage);
    }
}

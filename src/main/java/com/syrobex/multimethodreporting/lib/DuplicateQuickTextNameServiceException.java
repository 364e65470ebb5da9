/*
 * ServiceException subtype whose only constructor passes a message string up to ServiceException.
 * It adds no fields or behaviour, so callers tell it apart by type alone.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class DuplicateQuickTextNameServiceException
        extends ServiceException
{
    private static final long serialVersionUID = -2300133430334802217L;

    public DuplicateQuickTextNameServiceException(final String inMyInfo)
    {
        super(inMyInfo);
    }
}

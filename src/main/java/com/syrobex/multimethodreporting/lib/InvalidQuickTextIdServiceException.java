/*
 * Message-only ServiceException subtype for an invalid quick text id. It adds nothing beyond its
 * type, which is what callers can catch on.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class InvalidQuickTextIdServiceException
    extends ServiceException
{
    private static final long serialVersionUID = 1795197350900356391L;

    public InvalidQuickTextIdServiceException(final String inMessage)
    {
        super(inMessage);
    }
}

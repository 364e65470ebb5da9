/*
 * ServiceException subtype that only wraps another exception as its cause. Its single constructor
 * takes no message of its own.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class DocumentStoreCreationServiceException
    extends ServiceException
{
    private static final long serialVersionUID = 2802729458700800920L;

    public DocumentStoreCreationServiceException(final Exception ex)
    {
        super(ex);
    }
}

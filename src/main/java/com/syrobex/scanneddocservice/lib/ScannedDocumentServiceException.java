/*
 * Base exception for the scanned document service, a ServiceException with the four usual
 * constructors passing straight to the parent. Protocol version 2 registers it for transport.
 */
package com.syrobex.scanneddocservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ScannedDocumentServiceException extends ServiceException {

    public ScannedDocumentServiceException()
    {
        super();
    }


    public ScannedDocumentServiceException(final String inMessage, final Throwable inCause)
    {
        super(inMessage, inCause);
    }


    public ScannedDocumentServiceException(final String inMessage)
    {
        super(inMessage);
    }


    public ScannedDocumentServiceException(final Throwable inCause)
    {
        super(inCause);
    }

}

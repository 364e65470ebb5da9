/*
 * Scanned document service exception for conversion failures, with the four usual constructors
 * passing straight to the parent. Only protocol version 2 registers it.
 */
package com.syrobex.scanneddocservice.lib;

public class ScannedDocumentConversionServiceException extends ScannedDocumentServiceException {

    public ScannedDocumentConversionServiceException()
    {
        super();
    }


    public ScannedDocumentConversionServiceException(final String inMessage, final Throwable inCause)
    {
        super(inMessage, inCause);
    }


    public ScannedDocumentConversionServiceException(final String inMessage)
    {
        super(inMessage);
    }


    public ScannedDocumentConversionServiceException(final Throwable inCause)
    {
        super(inCause);
    }

}

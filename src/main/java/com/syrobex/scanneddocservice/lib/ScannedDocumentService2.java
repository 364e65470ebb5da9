/*
 * Version 2 service: everything in version 1 plus a call that converts a file and returns the
 * result as a stream.
 */
package com.syrobex.scanneddocservice.lib;

import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.io.InputStream;
import java.util.List;

public interface ScannedDocumentService2 extends ScannedDocumentService1
{
    /**
     * Takes the file id, a raw list of conversion options and a parameters object, and returns the
     * converted content as an InputStream.
     */
    public InputStream convertAndFetch(final ScannedFileId inId, final List inConversionOptions, final ScannedDocumentConversionParameters inParameters) throws ServiceException;
}

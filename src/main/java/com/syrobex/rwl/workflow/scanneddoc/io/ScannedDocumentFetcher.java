/*
 * Contract for turning one ScannedFileInfo into a ScannedDoc, which may fail with an I/O or
 * service error.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;

import java.io.IOException;

public interface ScannedDocumentFetcher {

    ScannedDoc fetch(ScannedFileInfo scannedFileInfo)
            throws IOException, ServiceException;

}

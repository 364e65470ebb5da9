/*
 * Version 1 scanned document service: query documents by accession and procedure number, and fetch
 * a file's content by id.
 */
package com.syrobex.scanneddocservice.lib;

import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface ScannedDocumentService1
{
    public ScannedDocumentQueryResult queryByOrder(String inAccessionNumber, String inProcedureNumber) throws ServiceException;
    public ScannedFileContent fetch(ScannedFileId inId) throws ServiceException;
    
}

/*
 * Flattens a PacsScannedFileId into its external id and document source id strings, and
 * readResolve builds a new PacsScannedFileId from those two strings; the no-argument constructor
 * leaves both fields null.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;

public class PacsScannedFileIdTransferObject1
{
    private String mExternalId;
    private String mDocumentSourceId;

    public PacsScannedFileIdTransferObject1()
    {
    }

    public PacsScannedFileIdTransferObject1( final PacsScannedFileId scannedFileId )
    {
        mExternalId = scannedFileId.getExternalId();
        mDocumentSourceId = scannedFileId.getDocumentSourceId();
    }

    public PacsScannedFileId readResolve()
    {
        return new PacsScannedFileId( mExternalId, mDocumentSourceId );
    }
}

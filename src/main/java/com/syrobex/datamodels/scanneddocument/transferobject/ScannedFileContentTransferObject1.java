/*
 * Holds the data bytes and MIME type of a ScannedFileContent, and readResolve builds a new content
 * object from them.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.scanneddocument.ScannedFileContent;

public class ScannedFileContentTransferObject1
{
    private byte[] mData;
    private String mMimeType;

    public ScannedFileContentTransferObject1()
    {
    }

    public ScannedFileContentTransferObject1( final ScannedFileContent fileContent )
    {
        // The array reference returned by getData is stored as is, with no copy made here.
        mData = fileContent.getData();
        mMimeType = fileContent.getMimeType();
    }

    public ScannedFileContent readResolve()
    {
        return new ScannedFileContent( mData, mMimeType );
    }
}

/*
 * Copies the seven attributes of a ScannedFileInfo into fields, and readResolve passes them back
 * to the ScannedFileInfo constructor in the same order.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;

public class ScannedFileInfoTransferObject1
{
    /**
     * The id is kept as the ScannedFileId object itself rather than flattened into strings.
     */
    private ScannedFileId mFileId;
    private String mMimeType;
    private String mFileName;
    /**
     * A primitive, so an instance made by the no-argument constructor holds 0 here while the other
     * fields are null.
     */
    private long mFileSizeBytes;
    private String mFileDescription;
    private String mFileSource;
    private String mFileType;

    public ScannedFileInfoTransferObject1()
    {
    }

    public ScannedFileInfoTransferObject1( final ScannedFileInfo fileInfo )
    {
        mFileId = fileInfo.getFileId();
        mMimeType = fileInfo.getMimeType();
        mFileName = fileInfo.getFileName();
        mFileSizeBytes = fileInfo.getFileSizeBytes();
        mFileDescription = fileInfo.getFileDescription();
        mFileSource = fileInfo.getFileSource();
        mFileType = fileInfo.getFileType();
    }

    public ScannedFileInfo readResolve()
    {
        return new ScannedFileInfo( mFileId, mMimeType, mFileName, mFileSizeBytes, mFileDescription, mFileSource, mFileType );
    }
}

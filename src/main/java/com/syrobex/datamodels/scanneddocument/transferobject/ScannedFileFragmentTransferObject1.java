/*
 * Holds the bytes, MIME type, file number and fragment number of a ScannedFileFragment, and
 * readResolve builds a new fragment from them.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;

public class ScannedFileFragmentTransferObject1
{
    private byte[] mData;
    private String mMimeType;
    private int mFileNumber;
    private int mFragmentNumber;

    public ScannedFileFragmentTransferObject1()
    {
    }

    public ScannedFileFragmentTransferObject1( final ScannedFileFragment scannedFileFragment )
    {
        mData = scannedFileFragment.getData();
        mMimeType = scannedFileFragment.getMimeType();
        mFileNumber = scannedFileFragment.getFileNumber();
        mFragmentNumber = scannedFileFragment.getFragmentNumber();
    }

    public ScannedFileFragment readResolve()
    {
        // The constructor takes the MIME type before the data, the reverse of the field order in
        // this class.
        return new ScannedFileFragment( mMimeType, mData, mFileNumber, mFragmentNumber );
    }
}

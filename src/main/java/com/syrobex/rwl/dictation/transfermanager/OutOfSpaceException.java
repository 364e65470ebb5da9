package com.syrobex.rwl.dictation.transfermanager;

/**
 * Thrown in attempting to retrieve or store files when the disk is
 * full.
 */
public class OutOfSpaceException
    extends Exception {
    /**
     * Path of the file whose read or write ran out of space. It may be null, and no exception
     * message is set.
     */
    private final String mFilePath;

    public OutOfSpaceException(final String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}

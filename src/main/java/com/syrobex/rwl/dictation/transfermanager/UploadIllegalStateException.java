package com.syrobex.rwl.dictation.transfermanager;

/**
 * The upload cannot be made on this workflow service, for example linked orders on the legacy one.
 */
@SuppressWarnings("serial")
public class UploadIllegalStateException extends Exception {

    /**
     * Checked, so callers must handle a refused upload explicitly.
     */
    public UploadIllegalStateException(String message) {
        super(message);
    }
}

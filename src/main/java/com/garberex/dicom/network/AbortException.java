package com.garberex.dicom.network;

import java.io.IOException;

/**
 * Thrown when the peer aborts the association while a message is being read.
 */
public class AbortException extends IOException {

    /**
     * Kept so callers can read the peer's source and reason.
     */
    private Abort abort;

    public AbortException(String message, Abort abort) {
        super(message);
        this.abort = abort;
    }

    /**
     * @return the abort received
     */
    public Abort getAbort() {
        return abort;
    }
}

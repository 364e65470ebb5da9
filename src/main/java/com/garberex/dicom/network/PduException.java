/*
 * Checked IOException for PDU parsing and formatting errors, made with a message, a cause or
 * neither.
 */
package com.garberex.dicom.network;

import java.io.IOException;

/**
 * Protocol Data Unit (PDU) exception.
 */
public class PduException extends IOException {

    public PduException() {
    }

    public PduException(String s) {
        super(s);
    }

    public PduException(Throwable cause) {
        // Only the cause is recorded; the message stays null.
        initCause(cause);
    }

}

package com.syrobex.core.dicom.lib;

/**
 * Thrown when a DICOM device, connection or association fails.
 */
public class DicomException extends Exception {

    private static final long serialVersionUID = 6817404436215530247L;

    /**
     * Message only; this exception carries no cause.
     */
    public DicomException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is kept.
     */
    public DicomException(String message, Throwable cause) {
        super(message, cause);
    }
}

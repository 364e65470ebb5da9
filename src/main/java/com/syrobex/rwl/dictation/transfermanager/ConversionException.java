package com.syrobex.rwl.dictation.transfermanager;

/**
 * A transfer failure raised while converting audio to mp3.
 */
public class ConversionException extends TransferException {

    /**
     * Constructor
     * @param message [final String]
     * @param cause [final Exception]
     */
    public ConversionException(String message, Exception cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * @param message [final String]
     */
    public ConversionException(String message) {
        super(message);
    }
}

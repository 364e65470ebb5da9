package com.syrobex.lib.waveletclient.imagesource;

/**
 * Checked exception for series image source failures, carrying a message and the underlying cause.
 */
public class SeriesImageSourceException extends Exception {

    public SeriesImageSourceException(String message, Throwable cause) {
        super(message, cause);
    }

}

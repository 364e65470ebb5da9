package com.syrobex.lib.waveletclient.imagesource;

/**
 * Subtype of SeriesImageSourceException that callers can catch apart from other source failures;
 * it adds no state of its own.
 */
public class SeriesWithoutImageDataException extends SeriesImageSourceException {

    public SeriesWithoutImageDataException(String message, Throwable cause) {
        super(message, cause);
    }

}

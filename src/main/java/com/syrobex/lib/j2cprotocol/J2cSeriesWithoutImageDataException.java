package com.syrobex.lib.j2cprotocol;

/**
 * Indicates that the series doesn't contain any image data.
 */
public class J2cSeriesWithoutImageDataException extends J2cProtocolException {
    /**
     * Signals a series that has no image data.
     */
    public J2cSeriesWithoutImageDataException(String message) {
        super(message);
    }
}

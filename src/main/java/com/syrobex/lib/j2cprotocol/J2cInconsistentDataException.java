package com.syrobex.lib.j2cprotocol;

/**
 * Indicates that data received from the other end is inconsistent with local data.
 */
public class J2cInconsistentDataException extends J2cProtocolException {
    /**
     * Thrown when data from the other end disagrees with local data.
     */
    public J2cInconsistentDataException(String message) {
        super(message);
    }

    public J2cInconsistentDataException(Throwable t) {
        super(t);
    }

    public J2cInconsistentDataException(String message, Throwable t) {
        super(message, t);
    }
}

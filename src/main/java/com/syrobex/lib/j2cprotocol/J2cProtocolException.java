package com.syrobex.lib.j2cprotocol;

/**
 * Super class for exceptions in the J2C protocol.
 */
public class J2cProtocolException extends Exception {
    /**
     * Root of all checked exceptions in this protocol.
     */
    public J2cProtocolException(String message) {
        super(message);
    }

    public J2cProtocolException(Throwable t) {
        super(t);
    }

    public J2cProtocolException(String message, Throwable t) {
        super(message, t);
    }
}

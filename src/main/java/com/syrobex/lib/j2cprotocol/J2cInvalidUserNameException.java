package com.syrobex.lib.j2cprotocol;

/**
 * Indicates that a user name was rejected.
 */
public class J2cInvalidUserNameException extends J2cProtocolException {
    /**
     * Signals a rejected user name.
     */
    public J2cInvalidUserNameException(String diagnosticMessage) {
        super(diagnosticMessage);
    }
}

package com.syrobex.lib.j2cprotocol;

/**
 * This exception is used to indicate that the connection with the remote host was stopped abruptly.
 */
public class J2cAbruptDisconnectException extends J2cProtocolException {
    /**
     * Thrown when the connection with the remote host stops abruptly; a subclass of
     * J2cProtocolException, so general protocol handlers also catch it.
     */
    public J2cAbruptDisconnectException(String s) {
        super(s);
    }

    public J2cAbruptDisconnectException(Exception cause) {
        super(cause);
    }

    public J2cAbruptDisconnectException(String s, Exception cause) {
        super(s, cause);
    }
}

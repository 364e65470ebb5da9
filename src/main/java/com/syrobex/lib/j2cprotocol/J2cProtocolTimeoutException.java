/*
 * Reports a connection attempt that timed out, keeping host and port via the parent.
 */
package com.syrobex.lib.j2cprotocol;

import java.net.SocketTimeoutException;

/**
 * This exception is thrown when connection attempt times out.
 */
public class J2cProtocolTimeoutException extends J2cProtocolConnectException {
    public J2cProtocolTimeoutException(String s) {
        super(s);
        throw new IllegalArgumentException("Do not call this constructor");
    }

    public J2cProtocolTimeoutException(String host, int port, SocketTimeoutException e) {
        // The timeout's message serves as both base text and cause text in getMessage.
        super(e.getMessage(), host, port, e);
    }
}

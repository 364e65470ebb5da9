/*
 * Protocol exception subtype that carries only a message string.
 */
package com.syrobex.lib.j2cprotocol;

public class J2cProtocolVersionException extends J2cProtocolException {
    public J2cProtocolVersionException(String message) {
        super(message);
    }
}

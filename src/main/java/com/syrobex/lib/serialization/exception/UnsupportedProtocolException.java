/*
 * ProtocolException subtype whose extra constructor builds its message from a protocol's name,
 * e.g. "Foo.0" gives "Protocol Foo.0 is not supported".
 */
package com.syrobex.lib.serialization.exception;

import com.syrobex.lib.serialization.protocol.Protocol;

public class UnsupportedProtocolException extends ProtocolException {

    private static final long serialVersionUID = 158607937425046139L;

    public UnsupportedProtocolException() {
        super();
    }

    public UnsupportedProtocolException(String message) {
        super(message);
    }

    public UnsupportedProtocolException(Throwable cause) {
        super(cause);
    }

    public UnsupportedProtocolException(Protocol unsupported) {
        // Calls getName on the argument, so a null protocol throws NullPointerException.
        this("Protocol " + unsupported.getName() + " is not supported");
    }
}

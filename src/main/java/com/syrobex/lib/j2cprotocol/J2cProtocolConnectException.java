/*
 * Reports a failed connection attempt; getMessage appends the host, port and the cause's message
 * to the base text.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This exception is thrown when a connection attempt fails.
 */
public class J2cProtocolConnectException
    extends
        J2cProtocolException {
    private final String mHost;
    private final int mPort;
    private String mOriginalMessage;

    /**
     * Always throws after super, so only the four-argument constructor yields an instance.
     */
    public J2cProtocolConnectException(String s) {
        super(s);
        throw new IllegalArgumentException("Do not call this constructor");
    }

    public J2cProtocolConnectException(String s, String host, int port, IOException e) {
        super(s, e);
        mHost = host;
        mPort = port;
        if (e != null) {
            if (e instanceof UnknownHostException) {
                mOriginalMessage = "Unknown host: " + e.getMessage();
            }
            else {
                mOriginalMessage = e.getMessage();
            }
        }
    }

    @Override
    public String getMessage() {
        // Example: "Connect failed", host h, port 80 and UnknownHostException "h" give "Connect
        // failed: host h, port 80: Unknown host: h".
        String result = super.getMessage() + ": " + "host " + mHost + ", port " + mPort;
        // Null when the cause or its message was null.
        if (mOriginalMessage != null) {
            return result + ": " + mOriginalMessage;
        }
        return result;
    }
}

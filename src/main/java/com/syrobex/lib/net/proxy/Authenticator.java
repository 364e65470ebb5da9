package com.syrobex.lib.net.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * The <code>Authenticator</code> class offers authentication through web proxies
 *
 */
public interface Authenticator
{
    /**
     * Establishes authentication through proxy by performing a CONNECT http request.
     *
     * @param aSocket Socket to perform authentication from. Already connected to the proxy
     * @param aProxyHost Proxy host name
     * @param aProxyPort Proxy port to connect through
     * @param aDestinationHost Destination host requesting connection through
     * @param aDestinationPort Destination port to request connection to
     * @param aConnectTimeoutMillis Connection timeout to use in case a second proxy is required
     * @param aReadTimeoutMillis Read timeout to use in case second proxy is required
     * @param aUserAgent User-Agent informed troughout request. May be null
     * @throws IOException If an error occurs
     */
    void authenticate(Socket aSocket, String aProxyHost, int aProxyPort, String aDestinationHost, int aDestinationPort,
        int aConnectTimeoutMillis, int aReadTimeoutMillis, String aUserAgent) throws IOException;

    /** Abstract exception for authentication errors */
    public abstract class AuthenticatorException extends Exception {}

    /** Authenticator that performs no action */
    public static final Authenticator NOOP_AUTHENTICATOR = new Authenticator()
    {
        // Used when no supported scheme is found, so the caller still gets an authenticator and
        // proceeds with the socket unchanged; the tunnel is then confirmed or rejected by the
        // later CONNECT reply.
        @Override
        public void authenticate(Socket aSocket, String aProxyHost, int aProxyPort, String aDestinationHost,
            int aDestinationPort, int aConnectTimeoutMillis, int aReadTimeoutMillis, String aUserAgent)
            throws IOException
        {
            // No Operation
        }
    };
}

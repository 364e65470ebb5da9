package com.syrobex.lib.net.proxy;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.net.DroppableSocket;
import com.syrobex.lib.net.UrlUtilities;
import com.syrobex.lib.net.proxy.ProxyConnectionUtilities.SocketReplyResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This utility class offers support for HTTP proxies that require authentication.
 * This utility class offers utility methods for
 * <ul>
 * <li>creating sockets to local host or to remote computer using a web proxy (requiring NTLM
 * authentication or no authentication).</li>
 * <li>negotiation with web proxies using the CONNECT HTTP request</li>
 * </ul>
 *
 */
public class HttpProxyUtilities
{
    /** Reply of the succesful http CONNECT by the proxy to the local socket */
    private static final String CONNECTION_ESTABLISHED = "200 connection established";
    /** Reply requesting proxy authentication to the local socket */
    private static final String AUTHENTICATION_REQUIRED = "407 proxy authentication required";

    /** HTTPS protocol */
    private static final String HTTPS_PROTOCOL = "https";

    /** Local host */
    private static final String LOCALHOST = "localhost";

    /**
     * HTTP header used in CONNECT request to signal that this client expects the connection to be doing raw copy of the
     * data of this send.
     */
    private static final String SYROBEX_RAW_COPY_HEADER = "X-Syrobex-Raw-Copy";

    /**
     * Creates a socket to the given host, setting a proxy for the destination host if necessary.
     * @param aHost server host url
     * @param aLocalPort local socket listening port that will form the other extreme of the route
     * @param aConnectTimeoutMillis socket connection timeout
     * @param aReadTimeoutMillis socket read timeout
     * @param aUserAgent user agent if there's any that needs to be reported or "" if this is not provided.
     * @return connected socket ready to be used for read and write from outside
     *         <code>aDestinationHost : aDestinationPort</code>
     * @throws IOException If the connection cannot be established.
     */
    public static Socket createSocket(URL aHost, int aLocalPort, int aConnectTimeoutMillis, int aReadTimeoutMillis,
        String aUserAgent) throws IOException
    {
        return createSocket(UrlUtilities.isSecureHttp(aHost), UrlUtilities.getHttpHost(aHost),
            UrlUtilities.getHttpPort(aHost), aLocalPort, aConnectTimeoutMillis, aReadTimeoutMillis, aUserAgent);
    }

    /**
     * Creates a socket to the given host, setting a proxy for the destination host if necessary and returns a local
     * socket for HTTP communication with the given host.
     * @param aHttpsNeeded flag indicating if an https conenction should be used
     * @param aHttpHost protocol-less host url
     * @param aHttpPort remote port
     * @param aLocalPort local socket listening port that will form the other extreme of the route
     * @param aConnectTimeoutMillis socket connection timeout
     * @param aReadTimeoutMillis socket read timeout
     * @param aUserAgent user agent if there's any that needs to be reported or "" if this is not provided.
     * @return connected socket ready to be used for read and write from outside <code>aDestinationHost : aLocalPort</code>.
     *         Uses https protocol if aHttpsNeeded is true.
     * @throws IOException If the connection cannot be established.
     */
    public static Socket createSocket(boolean aHttpsNeeded, String aHttpHost, int aHttpPort, int aLocalPort,
        int aConnectTimeoutMillis, int aReadTimeoutMillis, String aUserAgent)
        throws IOException
    {
        // Set only after the CONNECT reply is validated; the finally block closes the plain socket
        // when it is still false.
        boolean successful = false;
        Socket socket = getPlainSocket(aHttpHost, aHttpPort, aConnectTimeoutMillis, aReadTimeoutMillis, aUserAgent);
        // Wrapping lets the SSL layer be dropped afterwards without closing the underlying
        // connection that is returned.
        DroppableSocket droppableSocket = DroppableSocket.createSocket(socket);
        SSLSocket sslSocket = null;

        try
        {
            Socket socketToUse = socket;
            // The TLS session is laid on top of the already tunnelled socket, so the CONNECT below
            // travels encrypted to the destination server.
            if (aHttpsNeeded)
            {
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                // autoClose is false so that closing the SSL socket in the finally block leaves
                // the wrapped plain socket open.
                sslSocket = (SSLSocket) sslSocketFactory.createSocket(droppableSocket, aHttpHost, aLocalPort, false);
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                // Turns on hostname checking of the server certificate against aHttpHost during
                // the handshake.
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);
                sslSocket.startHandshake();
                socketToUse = sslSocket;
            }

            // This second CONNECT targets localhost at aLocalPort as seen from the remote server,
            // and it must confirm raw-copy mode.
            doConnectWithRawHeaderValidate(new BufferedOutputStream(socketToUse.getOutputStream()),
                new BufferedInputStream(socketToUse.getInputStream(), 1), aHttpHost, aHttpPort, LOCALHOST, aLocalPort,
                aUserAgent);
            successful = true;
            // The plain socket, not the SSL socket, is returned: once raw-copy mode is agreed,
            // data flows outside the TLS session.
            return socket;
        }
        finally
        {
            // Runs on success and failure alike, detaching the SSL wrapper before it is closed.
            droppableSocket.dropSocket(); // Clean up, will be possible only if not in raw mode after any http
                                          // negotiation.
            try
            {
                if (sslSocket != null)
                {
                    sslSocket.close();
                }
            }
            catch (Throwable e)
            {
                // Best effort close. Ignore
            }
            try
            {
                if (!successful)
                {
                    socket.close(); // Could not connect, close socket
                }
            }
            catch (Throwable e)
            {
                // Best effort close. Ignore
            }
        }
    }

    /**
     * Connects to the <code>aDestinationHost : aDestinationPort</code>, using a web proxy if necessary and handling
     * authentication though this proxy.
     * @param aRemoteHost The remote host is the host providing the secured HTTPS protocol.
     * @param aRemotePort The remote port.
     */
    private static Socket getPlainSocket(String aRemoteHost, int aRemotePort, int aConnectTimeoutMillis,
        int aReadTimeoutMillis,
        String aUserAgent) throws SocketException,
        IOException
    {
        Socket socket = new Socket(Proxy.NO_PROXY);
        socket.setSoTimeout(aReadTimeoutMillis);

        // The proxy is looked up for an https URL of the host, whatever port is used afterwards.
        Proxy proxy = WebProxyManagementUtilities.getFirstDefaultProxy(new URL(HTTPS_PROTOCOL + "://" + aRemoteHost));

        // Compared by identity with the shared NO_PROXY instance.
        if (proxy != Proxy.NO_PROXY)
        {
            DebugUtilities.printTrace("Tunnelling through web proxy: " + proxy);
            // The socket is created with NO_PROXY, so the JVM does not apply a proxy of its own
            // and this code tunnels by hand.
            return tunnelThroughWebProxy(socket, proxy, aRemoteHost, aRemotePort, aConnectTimeoutMillis,
                aReadTimeoutMillis, aUserAgent);
        }
        else
        {
            socket.connect(new InetSocketAddress(aRemoteHost, aRemotePort), aConnectTimeoutMillis);
            return socket;
        }
    }

    /**
     * Tunnels directly to the given destination through the given web proxy
     * @param aSocket Local Socket
     * @param aProxy Web proxy to connect through
     * @param aDestinationHost Destination host
     * @param aDestinationPort Destinastion port
     * @param aConnectTimeoutMillis Connect timeout to use in case of tunnelling through web proxy
     * @param aReadTimeoutMillis Read timeout to use in case of tunnelling through web proxy
     * @param aUserAgent Webproxy user agent
     * @return Connected Socket
     * @throws IOException
     */
    private static Socket tunnelThroughWebProxy(Socket aSocket, Proxy aProxy, String aDestinationHost,
        int aDestinationPort, int aConnectTimeoutMillis, int aReadTimeoutMillis,
        String aUserAgent) throws IOException
    {
        // Assumes an HTTP proxy whose address is an InetSocketAddress; another address type would
        // fail the cast.
        InetSocketAddress inetSockAdd = ((InetSocketAddress) aProxy.address());
        String proxyHost = inetSockAdd.getHostName();
        int proxyPort = inetSockAdd.getPort();

        aSocket.connect(new InetSocketAddress(proxyHost, proxyPort), aConnectTimeoutMillis);

        byte[] connectRequestMessage = createConnectRequestMessage(
            aDestinationHost, aDestinationPort, aUserAgent, true);

        SocketReplyResult reply = ProxyConnectionUtilities.doHttpConnectRequest(
            new BufferedOutputStream(aSocket.getOutputStream()),
            new BufferedInputStream(aSocket.getInputStream(), 1),
            proxyHost, proxyPort, connectRequestMessage);

        String proxyReplyMessage = reply.getStatusLine();
        // Matched case-insensitively anywhere in the status line, so "HTTP/1.1 407 Proxy
        // Authentication Required" counts.
        if (proxyReplyMessage.toLowerCase().indexOf(AUTHENTICATION_REQUIRED.toLowerCase()) != -1)
        {
            DebugUtilities.printTrace("Web proxy requires authentication");
            // The first connection is dropped and authentication starts on a fresh connection to
            // the same proxy.
            aSocket.close();

            Socket socketToProxy = ProxyConnectionUtilities.createSocketToDestinationNoProxy(proxyHost, proxyPort,
                aConnectTimeoutMillis, aReadTimeoutMillis);

            performProxyAuthentication(socketToProxy, reply.getHeaders(), proxyHost, proxyPort, aDestinationHost,
                aDestinationPort, aConnectTimeoutMillis, aReadTimeoutMillis, aUserAgent);
            // Any status other than 407 is taken as success here without checking for 200; the
            // later raw-copy CONNECT will fail if the tunnel is not open.
            return socketToProxy;
        }
        else
        {
            DebugUtilities.printTrace("Web proxy doesn't require authentication");
            return aSocket;
        }
    }

    /**
     * Negotiates the proxy through the given socket and basic connect messages.
     * @param aOutputStream The output stream on which to write bytes to the remote server.
     * @param aInputStream The input stream from which to read bytes from the remote server.
     * @param aProxyHost The proxy host.
     * @param aProxyPort The proxy port.
     * @param aDestinationHost The destination host.
     * @param aDestinationPort The destination port.
     * @param aUserAgent The web proxy user agent.
     * @throws IOException
     */
    private static void doConnectWithRawHeaderValidate(OutputStream aOutputStream, InputStream aInputStream,
        String aProxyHost, int aProxyPort, String aDestinationHost, int aDestinationPort,
        String aUserAgent) throws IOException
    {
        byte[] connectRequestMessage = createConnectRequestMessage(aDestinationHost, aDestinationPort, aUserAgent, true);

        SocketReplyResult reply = ProxyConnectionUtilities.doHttpConnectRequest(aOutputStream, aInputStream,
            aProxyHost, aProxyPort, connectRequestMessage);

        String errorMessage = "Unable to open proxy through [" + aProxyHost + ":" + aProxyPort + "]";
        String proxyReplyMessage = reply.getStatusLine();
        // The status line must contain "200 connection established" in any case; a bare "200 OK"
        // is rejected.
        if (proxyReplyMessage.toLowerCase().indexOf(CONNECTION_ESTABLISHED.toLowerCase()) == -1)
        {
            throw new IOException(errorMessage + ": Proxy reply: " + proxyReplyMessage);
        }
        // The server must also echo the raw-copy header with a true value, otherwise this throws.
        validateRawCopyHeader(errorMessage, reply.getHeaders());
    }

    /**
     * First negotiates using a Proof of Identity with the given socket (which got valid Proxy reply) and passes a valid
     * Proxy Authorization if the remote server asks for one.
     * @param aProxyPoIConnectSocket The proxy socket already connected to the proxy for PoI.
     * @param aAuthenticateValue The remote server reply for authentication.
     * @param aDestinationHost The destination host.
     * @param aDestinationPort The destination port.
     * @param aUserAgent The web proxy user agent.
     * @throws IOException
     */
    private static void performProxyAuthentication(Socket aProxyPoIConnectSocket, Map aAuthenticateValue,
        String aProxyHost, int aProxyPort, String aDestinationHost, int aDestinationPort, int aConnectTimeoutMillis,
        int aReadTimeoutMillis,
        String aUserAgent) throws IOException
    {
        DebugManager.getDefault().printTrace(" Starting proxy authentication ");

        Authenticator authenticator = AuthenticatorFactory.createAuthenticator(aAuthenticateValue);

        authenticator.authenticate(aProxyPoIConnectSocket, aProxyHost, aProxyPort, aDestinationHost, aDestinationPort,
            aConnectTimeoutMillis, aReadTimeoutMillis, aUserAgent);
    }

    /**
     * Asserts that a list of headers contains either the specified raw copy header is in the list of headers.
     * @param aHeaders list of headers this method validates existince on
     * @param aErrorPrefix text to prefix in the thrown exception if the header is not found
     * @throws IOException metes out http connection problems
     */
    public static void validateRawCopyHeader(String aErrorPrefix, Map aHeaders)
        throws IOException
    {
        boolean headerFound = false;

        if (aHeaders.containsKey(SYROBEX_RAW_COPY_HEADER))
        {
            List interleradRawCopyHeaderValues = (List) aHeaders.get(SYROBEX_RAW_COPY_HEADER);
            final int FIRST_HEADER_VALUE = 0;
            // Only the first value is read; Boolean.parseBoolean accepts "true" in any case and
            // treats anything else as false.
            String headerValue = (String) interleradRawCopyHeaderValues.get(FIRST_HEADER_VALUE);
            headerFound = Boolean.parseBoolean(headerValue);
        }

        if (!headerFound)
        {
            throw new IOException(aErrorPrefix + ": " + "HTTP header " + SYROBEX_RAW_COPY_HEADER
                + " not found. Remote web server does not support CONNECT in raw-copy mode.");
        }
    }

    /**
     * Creates a valid header name/value array from an http header line
     * @param aHeaderLine String - the http header line.
     * @return String[] with only two elements. First, the header name and second the header value. Headers are trimmed
     *         of leading/ending white spaces. Note: Valid only if string is ASCII7
     * @throws IOException metes out http connection problems
     */
    public static String[] parseHttpHeader(String aHeaderLine) throws IOException
    {
        // Splits at the first colon, so values containing colons, such as "Host: a:443", are kept
        // whole.
        int indexOfColon = aHeaderLine.indexOf(":");
        if (indexOfColon < 0)
        {
            throw new IOException("Invalid HTTP header: " + aHeaderLine);
        }
        else
        {
            String headerName = aHeaderLine.substring(0, indexOfColon).trim();
            String headerValue = aHeaderLine.substring(indexOfColon + 1).trim();
            return new String[] { headerName, headerValue };
        }
    }

    /**
     * Creates a connect request message to send as initial http connect request to establish communication through
     * http proxy
     * @param aRemoteHost String - the remote server name.
     * @param aRemotePort the remote server port for which this message is sent to.
     * @return byte[] containing the connect message to be sent to the proxy.
     */
    public static byte[] createConnectRequestMessage(String aRemoteHost, int aRemotePort,
        String aUserAgent, boolean aRawCopyMode)
    {
        String messge = getTextConnectRequestMessage(aRemoteHost, aRemotePort, aUserAgent,
            aRawCopyMode);
        // The blank line ends the header block; lines use a bare LF rather than CRLF.
        messge += "\n"; // End of HTTP request.

        return getByteMessage(messge);
    }

    /**
     * Creates an authentication message to send as http connect request to establish communication through http proxy
     * requesting authentication
     * @param aRemoteHost String - the remote server name.
     * @param aRemotePort the remote server port for which this message is sent to.
     * @param aUserAgent the user agent to report.
     * @param aAuthenticateValue Proxy/Authentication value to be set
     * @return byte[] containing the connect message to be sent to the proxy.
     */
    public static byte[] createConnectRequestAuthenticationMessage(String aRemoteHost, int aRemotePort,
        String aUserAgent, String aAuthenticateValue)
    {
        String message = getTextConnectRequestMessage(aRemoteHost, aRemotePort, aUserAgent, false);
        message += "Proxy-authorization: " + aAuthenticateValue + "\n";
        message += "\n"; // End of HTTP request.

        return getByteMessage(message);
    }

    private static byte[] getByteMessage(String aTextMessage)
    {
        try
        {
            // "ASCII7" is not a standard Java charset name, so the fallback with the platform
            // default encoding may be the path actually taken.
            return aTextMessage.getBytes("ASCII7");
        }
        catch (UnsupportedEncodingException e)
        {
            // Should never happen
            return aTextMessage.getBytes();
        }
    }

    private static String getTextConnectRequestMessage(String aRemoteHost, int aRemotePort, String aUserAgent,
        boolean aRawCopyMode)
    {
        // The request line and Host header both carry host:port, e.g. "CONNECT example.org:443
        // HTTP/1.1".
        String textMessage = "CONNECT " + aRemoteHost + ":" + aRemotePort + " HTTP/1.1\n";

        // A null user agent is written as the text "null".
        textMessage += "User-Agent: " + aUserAgent + "\n";
        if (aRawCopyMode)
        {
            textMessage += SYROBEX_RAW_COPY_HEADER + ": true\n";
        }
        textMessage += "Host: " + aRemoteHost + ":" + aRemotePort + "\n";
        textMessage += "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\n";
        return textMessage;
    }

}

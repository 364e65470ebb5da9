package com.syrobex.lib.net.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for basic http proxy connection and negotiation
 *
 */
public class ProxyConnectionUtilities
{
    /** Status line and headers of a proxy reply */
    public interface SocketReplyResult
    {
        String getStatusLine();

        Map getHeaders();
    }

    /**
     * Creates a socket to the given host, bypassing web proxy
     * @param aDestinationHost Destination host
     * @param aDestinationPort Destinastion port
     * @param aConnectTimeoutMillis Connect timeout to use in case of tunnelling through web proxy
     * @param aReadTimeoutMillis Read timeout to use in case of tunnelling through web proxy
     * @return Connected Socket
     * @throws IOException
     */
    public static Socket createSocketToDestinationNoProxy(String aDestinationHost, int aDestinationPort,
        int aConnectTimeoutMillis, int aReadTimeoutMillis) throws SocketException, IOException
    {
        // NO_PROXY stops the JVM from routing this connection through a configured proxy.
        Socket socket = new Socket(Proxy.NO_PROXY);
        socket.setSoTimeout(aReadTimeoutMillis);
        socket.connect(new InetSocketAddress(aDestinationHost, aDestinationPort), aConnectTimeoutMillis);
        return socket;
    }

    /**
     * Performs an http CONNECT request on the given streams and returns the parsed reply.
     * @param aOutputStream The output stream to be used by the http request
     * @param aInputStream The input stream to be used by the http request
     * @param aProxyHost The proxy host.
     * @param aProxyPort The proxy port.
     * @param aConnectRequest The already formed CONNECT http request
     * @throws IOException
     */
    public static SocketReplyResult doHttpConnectRequest(OutputStream aOutputStream, InputStream aInputStream,
        String aProxyHost, int aProxyPort, byte[] aConnectRequest) throws IOException
    {
        aOutputStream.write(aConnectRequest);
        aOutputStream.flush();
        // Only the status line and headers are consumed; any body after them is left unread in the
        // stream, except a 407 reply's, as the authenticating request follows on the same connection.
        return parseReply(aInputStream, "Unable to open proxy through [" + aProxyHost + ":" + aProxyPort + "]");
    }

    //
    //Private Methods
    //

    /** Parses reply from an input stream */
    private static SocketReplyResult parseReply(InputStream aInputStream, String aErrorMessage)
        throws IOException
    {
        // Reading status line
        final String statusLine = readHttpResponseLine(aInputStream, aErrorMessage);
        // Reading headers
        final Map headers = parseMessageHeaders(aInputStream, aErrorMessage);
        // A 407 reply's body (the proxy's error page) is skipped, so that the reply to the next
        // request on the connection is read from its status line.
        if (statusLine.matches("\\S+ 407( .*)?"))
        {
            List transferEncoding = (List) headers.get("Transfer-Encoding");
            List contentLength = (List) headers.get("Content-Length");
            if (transferEncoding != null && transferEncoding.toString().toLowerCase().contains("chunked"))
            {
                long chunkSize;
                while ((chunkSize = Long.parseLong(
                    readHttpResponseLine(aInputStream, aErrorMessage).split(";")[0].trim(), 16)) > 0)
                {
                    aInputStream.skipNBytes(chunkSize);
                    readHttpResponseLine(aInputStream, aErrorMessage); // The line end after the chunk
                }
                parseMessageHeaders(aInputStream, aErrorMessage); // The trailer, up to its empty line
            }
            else if (contentLength != null)
            {
                aInputStream.skipNBytes(Long.parseLong((String) contentLength.get(0)));
            }
        }

        // Reply
        SocketReplyResult reply = new SocketReplyResult()
        {
            private final String mStatusLine = statusLine;
            private final Map mHeaders = headers;

            public String getStatusLine()
            {
                return mStatusLine;
            }

            public Map getHeaders()
            {
                return mHeaders;
            }
        };
        return reply;
    }

    /**
     * Names keep the exact case sent by the proxy, so lookups elsewhere must use the same
     * spelling; repeated headers accumulate in order.
     */
    private static Map parseMessageHeaders(InputStream aInputStream, String aErrorMessage)
        throws IOException
    {
        Map headers = new HashMap();
        while (true)
        {
            String line = readHttpResponseLine(aInputStream, aErrorMessage);
            // The empty line after the headers ends the block; a line without a colon throws
            // instead.
            if (line.isEmpty())
            {
                break; // Finished reading headers
            }
            else
            {
                String[] header = parseHttpHeader(line);
                if (headers.containsKey(header[0]))
                {
                    List headerValues = (List) headers.get(header[0]);
                    headerValues.add(header[1]);
                }
                else
                {
                    List headerValues = new ArrayList();
                    headerValues.add(header[1]);
                    headers.put(header[0], headerValues);
                }
            }
        }
        return headers;
    }

    private static String readHttpResponseLine(InputStream aInputStream, String aErrorMessage)
        throws IOException
    {
        StringBuffer line = new StringBuffer();
        boolean readingStatusLine = true;
        while (readingStatusLine)
        {
            // Reads one byte at a time so nothing past the header block is consumed from the
            // unbuffered stream.
            int read = aInputStream.read();
            if (read < 0)
            {
                throw new IOException(aErrorMessage + ": Unexpected EOF from proxy");
            }
            else if (read == '\n')
            {
                readingStatusLine = false;
            }
            else
            {
                // Each byte becomes one char, so only single-byte text is read correctly.
                line.append((char) read);
            }
        }
        // Strip a trailing carriage return
        int lastIndex = line.length() - 1;
        // Accepts both CRLF and bare LF endings; e.g. "HTTP/1.1 200 OK\r" becomes "HTTP/1.1 200
        // OK".
        if (lastIndex >= 0 && line.charAt(lastIndex) == '\r')
        {
            line.deleteCharAt(lastIndex);
        }
        return line.toString();
    }

    private static String[] parseHttpHeader(String aHeaderLine) throws IOException
    {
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

}

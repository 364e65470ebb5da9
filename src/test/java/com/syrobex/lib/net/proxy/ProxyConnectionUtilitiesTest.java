/*
 * Runs ProxyConnectionUtilities.doHttpConnectRequest twice over one loopback connection to a small
 * proxy thread, which answers first with a 407 carrying an error body and then with 200. The
 * second status line must come out intact. Any body bytes left unread after the first reply would
 * be read as the start of the second. The two tests differ only in how the 407 body is framed: by
 * Content-Length or by chunked transfer encoding.
 */
package com.syrobex.lib.net.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ProxyConnectionUtilitiesTest {

    /**
     * A proxy on loopback answers the first CONNECT with the given 407 reply and the second, on the
     * same connection, with 200; returns the status line read for the second, as the NTLM
     * authentication reads it.
     */
    private static String secondStatusLineAfter(String authenticationReply) throws Exception {
        // Port 0 picks a free port, and a backlog of 1 suffices for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread proxy = new Thread(() -> {
                try (Socket connection = server.accept()) {
                    BufferedReader requests = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        StandardCharsets.US_ASCII));
                    OutputStream replies = connection.getOutputStream();
                    for (String reply : new String[] { authenticationReply, "HTTP/1.1 200 Connection established\r\n\r\n" }) {
                        // Reads and drops each request's header lines up to the blank line, so a
                        // reply goes out only after its CONNECT has fully arrived. A null from a
                        // closed client ends the wait.
                        for (String line = requests.readLine(); line != null && !line.isEmpty(); line = requests.readLine()) {
                        }
                        replies.write(reply.getBytes(StandardCharsets.US_ASCII));
                        replies.flush();
                    }
                } catch (Exception e) {
                    // The client's assertion tells what went wrong.
                }
            });
            proxy.start();
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                // With a ten-second read timeout, a reply the client waits for in vain fails the
                // test instead of hanging it.
                socket.setSoTimeout(10000);
                BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                // Both calls share this stream and its buffer, so bytes read ahead during the
                // first reply stay available to the second.
                BufferedInputStream in = new BufferedInputStream(socket.getInputStream(), 1);
                ProxyConnectionUtilities.doHttpConnectRequest(out, in, "localhost", server.getLocalPort(),
                    HttpProxyUtilities.createConnectRequestAuthenticationMessage("example.org", 443, "agent", "NTLM a"));
                return ProxyConnectionUtilities.doHttpConnectRequest(out, in, "localhost", server.getLocalPort(),
                    HttpProxyUtilities.createConnectRequestAuthenticationMessage("example.org", 443, "agent", "NTLM b"))
                    .getStatusLine();
            } finally {
                // The client socket is already closed when this runs, so a proxy thread still in
                // readLine sees end of stream; the join waits at most ten seconds.
                proxy.join(10000);
            }
        }
    }

    @Test
    void readsTheReplyAfterA407WithAnErrorPageOfAGivenLength() throws Exception {
        // page.length() equals its byte count because the page is ASCII: 8 + 28 + 9 = 45, so the
        // header reads "Content-Length: 45".
        String page = "<html>\r\n<body>Access denied</body>\r\n</html>\r\n";
        assertEquals("HTTP/1.1 200 Connection established", secondStatusLineAfter(
            "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: NTLM TlRMTVNTUAACAAAA\r\n"
                + "Content-Length: " + page.length() + "\r\n\r\n" + page));
    }

    @Test
    void readsTheReplyAfterA407WithAChunkedErrorPage() throws Exception {
        String reply = "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: NTLM TlRMTVNTUAACAAAA\r\n"
            + "Transfer-Encoding: chunked\r\n\r\n";
        for (String chunk : new String[] { "<html>\r\n", "<body>Access denied</body>\r\n", "</html>\r\n" }) {
            // Each chunk is written as its length in hex, CRLF, the data and CRLF. "<html>\r\n" is
            // 8 characters, giving "8", and the 28-character middle chunk gives "1c".
            reply += Integer.toHexString(chunk.length()) + "\r\n" + chunk + "\r\n";
        }
        // The zero-length chunk and blank line end the body; the 200 reply must be read from
        // exactly that point.
        assertEquals("HTTP/1.1 200 Connection established", secondStatusLineAfter(reply + "0\r\n\r\n"));
    }
}

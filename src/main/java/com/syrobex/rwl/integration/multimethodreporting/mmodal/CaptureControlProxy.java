/*
 * Runs a loopback HTTP relay. start launches an acceptor thread that binds a free port, and
 * getPort blocks until that bind has succeeded or failed. Each accepted connection is served on
 * its own daemon thread. readHead takes the request head, and rewriteHead checks the session
 * credentials and swaps in the real ones. The head is then sent to the target server over a plain
 * or TLS socket. Two pipes copy the request body upstream and the response downstream until the
 * response ends, and then both sockets are closed.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.PasswordProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLSocketFactory;

/**
 * Local HTTP proxy between the speech vendor's capture controls and its server. The controls are
 * given this proxy's URL and a password made for the session; the proxy lets through only requests
 * that carry it, puts the user's real password in its place and forwards them to the server, so
 * the real password is never handed to the controls.
 */
public class CaptureControlProxy {

    /**
     * Kept in lower case because header lines are lower-cased before the prefix test. Its length
     * is also used to cut the value out of the original, unlowered line.
     */
    private static final String AUTHORIZATION = "authorization:";

    /**
     * Server that requests are forwarded to. Its scheme picks TLS or a plain socket, and its host
     * and port replace the Host header.
     */
    private final URI mTarget;
    private final String mUsername;
    /**
     * Session password the capture controls must present; it is only compared and never forwarded.
     */
    private final String mCapturePassword;
    /**
     * Asked for the real password anew on each request head, so a changed password applies from
     * the next request.
     */
    private final PasswordProvider mPasswordProvider;
    /**
     * Counted down once the acceptor thread has bound its port or failed to, so getPort does not
     * wait on a proxy that cannot start.
     */
    private final CountDownLatch mStarted = new CountDownLatch(1);
    /**
     * Written by the acceptor thread and read by getPort callers; stays -1 if the bind fails.
     */
    private volatile int mPort = -1;

    public CaptureControlProxy(URI target, String username, String capturePassword, PasswordProvider passwordProvider) {
        mTarget = target;
        mUsername = username;
        mCapturePassword = capturePassword;
        mPasswordProvider = passwordProvider;
    }

    /**
     * Binds a free port of this machine's loopback address and serves each connection on its own
     * thread.
     */
    public void start() {
        // The acceptor blocks in accept, so it gets its own thread and start returns at once.
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                ServerSocket serverSocket = null;
                try {
                    // Port 0 lets the system pick any free port, 50 is the backlog of pending
                    // connections, and the loopback address accepts connections from this machine
                    // only.
                    serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                    mPort = serverSocket.getLocalPort();
                } catch (IOException e) {
                    DebugUtilities.printException("The capture control proxy could not bind a port", e);
                    return;
                } finally {
                    // Counting down in finally releases getPort waiters on a failure too, when
                    // mPort is still -1.
                    mStarted.countDown();
                }
                // Loops until accept throws. Each client is handed to its own thread, so one slow
                // connection does not hold up the next accept.
                while (true) {
                    try {
                        final Socket client = serverSocket.accept();
                        startDaemon(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }, "Capture control proxy connection");
                    } catch (IOException e) {
                        DebugUtilities.printException("The capture control proxy stopped accepting connections", e);
                        return;
                    }
                }
            }
        }, "Capture control proxy");
        // A daemon thread does not keep the JVM alive, so a running proxy does not block shutdown.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * @return the port the proxy listens on, once bound, or -1 if it could not bind.
     */
    public int getPort() throws InterruptedException {
        // Waits for the acceptor thread to count down, so calling this before start blocks
        // forever.
        mStarted.await();
        return mPort;
    }

    /**
     * A rejected request gets a 401 and no server connection is opened. An accepted one is relayed
     * until the server's response ends.
     */
    private void serve(Socket client) {
        Socket server = null;
        try {
            String head = readHead(client.getInputStream());
            String forwardedHead = rewriteHead(head);
            if (forwardedHead == null) {
                // An empty 401 ends the exchange, and the finally block closes the client.
                client.getOutputStream().write("HTTP/1.0 401 Unauthorized\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // The server connection is opened only after the credentials have been checked.
            server = openServerSocket();
            // The rewritten head already ends with the blank line; any body bytes the client sends
            // follow through the upload pipe.
            server.getOutputStream().write(forwardedHead.getBytes(StandardCharsets.ISO_8859_1));
            final Socket finalServer = server;
            final InputStream clientIn = client.getInputStream();
            // Both directions block on reads, so the upload needs its own thread. Its IOException,
            // such as from the sockets being closed in finally, is ignored.
            startDaemon(new Runnable() {
                public void run() {
                    try {
                        pipe(clientIn, finalServer.getOutputStream());
                    } catch (IOException e) {
                        // the connection was closed by either side
                    }
                }
            }, "Capture control proxy upload");
            // The response is copied on this thread. When it ends, finally closes both sockets,
            // which also stops the upload thread.
            pipe(server.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            DebugUtilities.printException("Capture control proxy connection failed", e);
        } finally {
            close(client);
            close(server);
        }
    }

    /**
     * @return the request head with the real password and the server's host, or null when the
     *         request does not carry the session password.
     */
    String rewriteHead(String head) {
        // Example: user "a" with session password "b" must send "Basic YTpi", the Base64 of "a:b".
        String expected = "Basic " + encode(mUsername + ":" + mCapturePassword);
        StringBuilder rewritten = new StringBuilder();
        boolean authorized = false;
        // The request line matches no header prefix, so it passes through unchanged. Prefixes are
        // tested without regard to case.
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith(AUTHORIZATION)) {
                // Any Authorization line that does not match exactly rejects the whole request.
                // This includes another scheme or a differently cased "Basic".
                if (!line.substring(AUTHORIZATION.length()).trim().equals(expected)) {
                    return null;
                }
                authorized = true;
                // The username is kept and only the password is replaced.
                line = "Authorization: Basic " + encode(mUsername + ":" + mPasswordProvider.getMModalPassword());
            } else if (lower.startsWith("host:")) {
                // The client addressed the proxy, so Host is pointed at the target. A target URI
                // without a port gives a bare host name.
                line = "Host: " + mTarget.getHost() + (mTarget.getPort() == -1 ? "" : ":" + mTarget.getPort());
            } else if (lower.startsWith("connection:")) {
                // Dropped so that the single "Connection: close" added at the end decides. The
                // server then ends its response by closing, which is what lets the download pipe
                // finish.
                continue;
            }
            rewritten.append(line).append("\r\n");
        }
        // A head without any Authorization line is rejected as well.
        return authorized ? rewritten.append("Connection: close\r\n\r\n").toString() : null;
    }

    private Socket openServerSocket() throws IOException {
        boolean secure = "https".equalsIgnoreCase(mTarget.getScheme());
        // When the URI names no port, https defaults to 443 and any other scheme to 80.
        int port = mTarget.getPort() != -1 ? mTarget.getPort() : (secure ? 443 : 80);
        // The default SSL socket factory applies the JVM's default TLS settings.
        return secure ? SSLSocketFactory.getDefault().createSocket(mTarget.getHost(), port)
                : new Socket(mTarget.getHost(), port);
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Counts how much of the "\r\n\r\n" terminator has been seen so far, from 0 to 4.
        int matched = 0;
        int b;
        // Reads byte by byte up to the blank line, so the body stays in the stream for the pipe.
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            // Even counts expect '\r' and odd counts expect '\n'; on a mismatch, a '\r' restarts
            // the count at 1. Example: x \r \n \r \n gives 0,1,2,3,4, while x \r \r \n gives
            // 0,1,1,2.
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        String text = head.toString("ISO-8859-1");
        // If the stream ends before the blank line, the partial head comes back unchanged and
        // rewriteHead still checks it.
        return text.endsWith("\r\n\r\n") ? text.substring(0, text.length() - 4) : text;
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // Each pipe call has its own 8 KB buffer, so the upload and download threads share no
        // state.
        CaptureControlProxyBuffer buffer = new CaptureControlProxyBuffer() {
            private final byte[] mBytes = new byte[8192];
            private int mLength;

            public int readInBytes(InputStream inputStream) throws IOException {
                mLength = inputStream.read(mBytes);
                return mLength;
            }

            public void copyToOutputStream(OutputStream outputStream) throws IOException {
                outputStream.write(mBytes, 0, mLength);
                // Flushing each chunk passes interactive traffic on at once instead of leaving it
                // in a stream buffer.
                outputStream.flush();
            }
        };
        // read blocks for at least one byte and returns -1 only at end of stream, which ends the
        // copy.
        while (buffer.readInBytes(in) != -1) {
            buffer.copyToOutputStream(out);
        }
    }

    private static String encode(String text) {
        // Base64 of the text's UTF-8 bytes, as used for the user:password pair.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void startDaemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        // Null when the server socket was never opened, as for a rejected request or a failed
        // connect.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

package com.syrobex.lib.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Opens the sockets to the wavelet server, directly or through a proxy tunnel, with SSL on top
 * when asked for.
 */
public class WaveletSocket {

    /**
     * Supplies a socket that is already tunnelled to the destination, or null for none.
     */
    public interface WaveletSocketFactory {
        Socket createSocket() throws IOException;
    }

    private WaveletSocket() {
    }

    /**
     * @param tunnelFactory the proxy tunnel to run the connection over; with none, or if it gives
     *            no socket, the destination is connected to directly
     * @param useSsl whether SSL runs over the connection, with the client's identity
     * @param connectTimeout the connect timeout in milliseconds, 0 for none
     * @param readTimeout the read timeout in milliseconds, 0 for none
     */
    public static Socket getSocket(WaveletSocketFactory tunnelFactory, boolean useSsl, String host, int port,
            int connectTimeout, int readTimeout) throws IOException {
        // A factory that returns null falls back to a direct connection.
        Socket socket = tunnelFactory == null ? null : tunnelFactory.createSocket();
        if (socket == null) {
            socket = new Socket();
            // The connect timeout applies only to this direct connection; a tunnelled socket was
            // connected by its factory.
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
        }
        // Set on the plain socket too, which is what gets returned without SSL.
        socket.setSoTimeout(readTimeout);
        if (!useSsl) {
            return socket;
        }
        try {
            // Host and port go to the SSL layer; true makes closing the SSL socket close the
            // underlying socket as well.
            SSLSocket sslSocket = (SSLSocket) SslContextManager.getClientIdentitySocketFactory().createSocket(socket, host,
                    port, true);
            sslSocket.setSoTimeout(readTimeout);
            // Handshaking here makes SSL failures surface now, and the catch then closes the
            // underlying socket.
            sslSocket.startHandshake();
            return sslSocket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}

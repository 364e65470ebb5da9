/*
 * Part of the image server's stand-in: the image server's HTTPS front on port 443 of its host, as
 * far as the chat needs it. Over TLS, with a key pair and self-signed certificate for the host made
 * at start, "CONNECT localhost:5222" with "X-Syrobex-Raw-Copy: true" is answered
 * "200 Connection established" with the same header; the TLS session is then left, and the plain
 * bytes of the connection are copied to and from the chat server. Other requests are refused.
 */
package imageserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class ChatTunnel
{
	static final int HTTPS_PORT = 443;
	static final String ALIAS = "imageserver";
	/** The chat server's port, as the viewer asks the front for it. */
	private static final String XMPP_TARGET = "localhost:5222";
	private static final String RAW_COPY = "X-Syrobex-Raw-Copy: true";

	private final ServerSocket listener = new ServerSocket();
	private final SSLContext tls;
	private final int chatPort;

	ChatTunnel(String host, SSLContext tls, int chatPort) throws IOException
	{
		this.tls = tls;
		this.chatPort = chatPort;
		listener.bind(new InetSocketAddress(host, HTTPS_PORT));
		daemon(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					daemon(() -> tunnel(socket));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	void close()
	{
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** A key pair and a self-signed certificate for the host (under ALIAS), made with the JDK's keytool. */
	static KeyStore createKeys(String host, String password) throws IOException, GeneralSecurityException, InterruptedException
	{
		File file = File.createTempFile("imageserver-keys-", ".p12");
		file.delete();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=" + host, "-ext", "san=dns:" + host,
				"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool ended with " + keytool.exitValue());
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, password.toCharArray());
			}
			return keys;
		} finally {
			file.delete();
		}
	}

	private void tunnel(Socket socket)
	{
		try {
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
			secure.setUseClientMode(false);
			InputStream request = secure.getInputStream();
			String connect = readLine(request);
			boolean rawCopy = false;
			for (String header = readLine(request); !header.isEmpty(); header = readLine(request)) {
				rawCopy |= header.equalsIgnoreCase(RAW_COPY);
			}
			OutputStream reply = secure.getOutputStream();
			if (!rawCopy || !connect.startsWith("CONNECT " + XMPP_TARGET + " ")) {
				reply.write("HTTP/1.1 403 Forbidden\n\n".getBytes(StandardCharsets.US_ASCII));
				reply.flush();
				socket.close();
				return;
			}
			Socket chat = new Socket(InetAddress.getLoopbackAddress(), chatPort);
			reply.write(("HTTP/1.1 200 Connection established\n" + RAW_COPY + "\n\n").getBytes(StandardCharsets.US_ASCII));
			reply.flush();
			daemon(() -> copy(socket, chat));
			copy(chat, socket);
			// The TLS session is left open to the end: its closing alert would go into the plain stream
			Reference.reachabilityFence(secure);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException closing) {
				// already closed
			}
		}
	}

	/** Copies what comes from one socket to the other until either ends; then closes both. */
	private static void copy(Socket from, Socket to)
	{
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// ended
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** One line of the request, without its end (LF or CRLF); "" at its end. */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.US_ASCII);
	}

	private static void daemon(Runnable task)
	{
		Thread thread = new Thread(task, "chat tunnel");
		thread.setDaemon(true);
		thread.start();
	}
}

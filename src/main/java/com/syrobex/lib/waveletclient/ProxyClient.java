/*
 * Opens a socket to the destination host and port held in a private copy of the connection
 * parameters, either directly or through a proxy, and then exposes that socket's streams.
 * connect() either goes straight through the configured proxy, or it tries a direct connection
 * first and, when a proxy host is set, falls back to the wavelet proxy. Proxy sockets come from a
 * factory handed to WaveletSocket.getSocket. That factory opens the wavelet proxy socket (failing
 * over to an HTTP proxy tunnel), sends a proxy request, and accepts the socket only if the reply
 * grants it. The copied parameters record the proxy type that was finally used. connect() must
 * succeed before the stream getters or getLocalAddress are called.
 */
package com.syrobex.lib.waveletclient;

import StringUtilities.StringCheck;

import com.syrobex.lib.j2cprotocol.J2cProtocolConnectException;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.J2cProtocolTimeoutException;
import com.syrobex.lib.j2cprotocol.ProxyReplyMessage;
import com.syrobex.lib.j2cprotocol.ProxyRequestMessage;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.net.WaveletSocket;
import com.syrobex.lib.net.WaveletSocket.WaveletSocketFactory;
import com.syrobex.lib.net.proxy.HttpProxyUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ProxyClient {

	/**
	 * Passed as throwException where a failed connection must raise an exception instead of
	 * returning false.
	 */
	private static final boolean THROW_EXCEPTION = true;

	private WaveletConnectionParameters mConnectionParameters;
	private int					mReadTimeout;
	/**
	 * Set by connectToDestination; connect reads its streams from it, and close and
	 * getLocalAddress use it.
	 */
	private Socket				mSocket;
	private InputStream		mInputStream;
	private OutputStream	mOutputStream;

	public ProxyClient(final WaveletConnectionParameters params) {
		mReadTimeout = 0;
		mSocket = null;

		// The copy means later changes to the caller's object do not affect this client, and proxy
		// type updates made here do not leak back to the caller.
		mConnectionParameters = new WaveletConnectionParameters(params);
		if (StringCheck.isStringBlank(params.getDestinationHost())) {
			throw new IllegalArgumentException("WaveletConnectionParameters must specify destination host.");
		}
	}

	public void setReadTimeout(final int readTimeout) {
		mReadTimeout = readTimeout;
	}

	public int getReadTimeout() {
		return mReadTimeout;
	}

	//--------------------------------------------------------------------------

	public void connect() throws J2cProtocolException {

		// first try to connect the way we're told to
		if (mConnectionParameters.useProxy()) {
			// With no proxy host configured, the direct attempt in the else branch throws on
			// failure. With a proxy host, that attempt returns false so the wavelet proxy can be
			// tried.
			connectToDestination(THROW_EXCEPTION, createWaveletSocketFactory(mConnectionParameters.getProxyType()));
		} else if (!connectToDestination(StringCheck.isStringEmpty(mConnectionParameters.getProxyHost()), null)) {
			// connect using wavelet proxy and throw exception on failure
			mConnectionParameters.setProxyType(ProxyType.WAVELET_PROXY);
			// The proxy type was just switched to WAVELET_PROXY, so useProxy() is now true. Error
			// messages and getConnectionParameters() therefore reflect the fallback route.
			DebugManager.getDefault().printTrace("Direct connection failed, trying " + mConnectionParameters);
			connectToDestination(THROW_EXCEPTION, createWaveletSocketFactory(ProxyType.WAVELET_PROXY));
		}

		// get streams
		try {
			mInputStream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();
		} catch (final IOException e) {
			// Closes and clears the socket so no half-open connection is left behind when its
			// streams cannot be obtained.
			closeSocketNoThrow(mSocket);
			mSocket = null;
			throw new J2cProtocolConnectException(
					"Socket error connecting to wavelet server",
					mConnectionParameters.getDestinationHost(),
					mConnectionParameters.getDestinationPort(), e);
		}
	}

	/**
	 * createSocket may only throw IOException, so protocol errors from the proxy handshake are
	 * wrapped. A proxy timeout therefore reaches connectToDestination as a plain IOException and
	 * is reported as a connect error, not a timeout.
	 */
	private WaveletSocketFactory createWaveletSocketFactory(final ProxyType proxyType) {
		return new WaveletSocketFactory() {
			@Override
			public Socket createSocket() throws IOException {
				try {
					return connectToProxy(proxyType);
				} catch (final J2cProtocolException e) {
					// bring the exception over...
                    throw new IOException(e);
				}
			}
		};
	}

	//--------------------------------------------------------------------------

	// @return true if the connection was successful
	private boolean connectToDestination(final boolean throwException, final WaveletSocketFactory socketFactory)
			throws J2cProtocolException {

		final String host = mConnectionParameters.getDestinationHost();
		final int port = mConnectionParameters.getDestinationPort();
		try {
			// socketFactory is null for a direct connection. On success the new socket replaces
			// mSocket; on a failure with throwException false, mSocket is left unchanged and false
			// is returned.
			mSocket = WaveletSocket.getSocket(
					socketFactory, mConnectionParameters.useSsl(),
					host, port, mConnectionParameters.getTimeout(), mReadTimeout);
			return true;
		} catch (final java.net.SocketTimeoutException e) {
			// SocketTimeoutException is caught before IOException because it is a subclass;
			// reversing the order would hide timeouts.
			if (throwException) {
				throw new J2cProtocolTimeoutException(host, port, e);
			}
		} catch (final java.io.IOException e) {
			if (throwException) {
				String errorString;
				if (mConnectionParameters.useProxy()) {
					errorString = "Error connecting to wavelet server via proxy " +
							mConnectionParameters.getProxyType().toString();
				} else {
					errorString = "Error connecting directly to wavelet server";
				}
				throw new J2cProtocolConnectException(errorString, host, port, e);
			}
		}
		return false;
	}

	//--------------------------------------------------------------------------

	private void closeSocketNoThrow(final Socket socket) {
		// close socket if open
		if (null == socket) {
			// A null socket (for example, close() before connect()) is ignored.
			return;
		}
		try {
			socket.close();
		} catch (final IOException e) {
			// Close errors are only logged, so the caller's original exception, if any, is the one
			// that propagates.
			DebugManager.getDefault().printException("Ignoring socket close failure", e);
		}
	}

	//--------------------------------------------------------------------------

	//@return if created, the socket corresponding to a proxy connection, or null

	/*
	 * Connect to the proxy, if any, send the proxy request and wait for the
	 * proxy's reply. The socket is only returned if the proxy grants the request.
	 */
	private Socket connectToProxy(final ProxyType socketType)
			throws J2cProtocolException {
		// not using proxy
		if (socketType == ProxyType.NO_PROXY) {
			return null;
		}

		// Either returns a connected proxy socket or throws; it does not return null here.
		final Socket socket = createProxySocket(socketType);

		// send proxy request
		boolean connected = false;
		try {
			// Buffered output; input is read unbuffered so no bytes past the proxy reply are consumed
			final OutputStream outStream = new BufferedOutputStream(socket.getOutputStream());
			final InputStream inStream = socket.getInputStream();
			doWaveletProxyRequest(outStream, inStream);
			// Set only after the handshake passes. The finally block then closes the socket on any
			// failure, including a rejected request, which propagates uncaught from this method.
			connected = true; // success
			return socket;
		} catch (final IOException e) {
			final String err = "Protocol error with proxy server";
			final String proxyHost = mConnectionParameters.getProxyHost();
			final int proxyPort = mConnectionParameters.getProxyPort();
			throw new J2cProtocolConnectException(err, proxyHost, proxyPort, e );
		} finally {
			if (!connected) {
				closeSocketNoThrow(socket);
			}
		}
	}

	private Socket createProxySocket(//
			ProxyType socketType)
			throws J2cProtocolException {
		Socket socket = null;

		// A wavelet proxy socket is a plain connection, with SSL off, to the proxy host's wavelet
		// proxy port.
		if (socketType == ProxyType.WAVELET_PROXY) {
			try {
				socket = WaveletSocket.getSocket(null,
						false,
						mConnectionParameters.getProxyHost(),
						mConnectionParameters.getWaveletProxyPort(),
						mConnectionParameters.getTimeout(),
						getReadTimeout());
			} catch (final IOException e) {
				// Reassigning socketType makes the HTTP block below run. For example, a request
				// for WAVELET_PROXY whose connection fails ends with an HTTP_PROXY tunnel.
				DebugManager.getDefault().printTrace(
						socketType.toString() + " connection failed, trying " +
						ProxyType.HTTP_PROXY.toString());

				// fail over to the HTTP proxy
				socketType = ProxyType.HTTP_PROXY;
			}
		}

		// Note that the fall through after an IOException is correct!
		if (socketType == ProxyType.HTTP_PROXY) {
			try {
				socket = HttpProxyUtilities.createSocket(
						mConnectionParameters.useSsl(),
						mConnectionParameters.getProxyHost(),
						mConnectionParameters.getHttpProxyPort(),
						mConnectionParameters.getWaveletProxyPort(),
						mConnectionParameters.getTimeout(),
						getReadTimeout(),
						"Syrobex Wavelet Client");
			} catch (final java.net.SocketTimeoutException e) {
				// Timeouts are reported separately from other I/O errors, both with the HTTP proxy
				// port.
				throw new J2cProtocolTimeoutException(mConnectionParameters.getProxyHost(),
						mConnectionParameters.getHttpProxyPort(), e);
			} catch (final java.io.IOException e) {
				final String err = "Protocol error with proxy server";
				throw new J2cProtocolConnectException(err,
						mConnectionParameters.getProxyHost(),
						mConnectionParameters.getHttpProxyPort(), e);
			}
		}

		// if we got to this stage, we must have created a socket
		mConnectionParameters.setProxyType(socketType);

		// The stored proxy type now matches the socket actually created, for example HTTP_PROXY
		// after a wavelet proxy failover.
		return socket;
	}


	//--------------------------------------------------------------------------

	public void close() {
		// Neither mSocket nor the streams are cleared, so the getters still return the closed
		// streams.
		closeSocketNoThrow(mSocket);
	}

	//--------------------------------------------------------------------------

	// @return the IP address string of the local end of the socket
	public String getLocalAddress() {

		// Requires a connected socket. When the local end is bound to a loopback address, the
		// local host's address is returned instead; if that lookup fails, the loopback address is
		// returned.
		final InetAddress intfAddr = mSocket.getLocalAddress();

		if (intfAddr.isLoopbackAddress()) {
			try {
				return InetAddress.getLocalHost().getHostAddress();
			} catch (final java.net.UnknownHostException e) {
				;
			}
		}
		return intfAddr.getHostAddress();
	}

	//--------------------------------------------------------------------------

	private void doWaveletProxyRequest(final OutputStream outStream,
			final InputStream inStream) throws IOException, J2cProtocolException {

		makeProxyRequest(outStream);
		final ProxyReplyMessage msg = receiveProxyReply(inStream);
		// A status of 1 means the proxy granted the request. Any other status throws with the
		// destination host and port, and with no cause.
		if (msg.getStatus() != 1) {
			throw new J2cProtocolConnectException("Proxy request rejected: " + msg.getDescription(),
					mConnectionParameters.getDestinationHost(), mConnectionParameters.getDestinationPort(), null);
		}
	}


	private void makeProxyRequest(final OutputStream outStream) throws IOException, J2cProtocolException {
		final DataOutputStream dataOut = new DataOutputStream(outStream);

		// A null client id is sent as "Unknown".
		String textId = mConnectionParameters.getClientId();
		if (textId == null) {
			textId = "Unknown";
		}

		final ProxyRequestMessage msg = new ProxyRequestMessage(textId,
				mConnectionParameters.getDestinationHost(),
				mConnectionParameters.getDestinationPort());
		// The request is framed as a 16-bit message code followed by the message body. The flush
		// is needed because the stream is buffered; without it the request could stay in the
		// buffer while the reply read blocks.
		dataOut.writeShort(msg.getCode());
		msg.write(dataOut);
		dataOut.flush();
	}


	private ProxyReplyMessage receiveProxyReply(final InputStream inStream) throws IOException, J2cProtocolException {
		final DataInputStream dataIn = new DataInputStream(inStream);
		final ProxyReplyMessage msg = new ProxyReplyMessage();
		// The code is checked before the body is read, so an unexpected message type fails without
		// consuming its body.
		final int msgCode = dataIn.readUnsignedShort();
		if (msgCode != msg.getCode()) {
			final String errMsg = "Protocol error setting up proxy connection: " +
					"expected proxy reply message (code " + msg.getCode() + "), got " + msgCode;
			throw new J2cProtocolConnectException(errMsg,
					mConnectionParameters.getProxyHost(),
					mConnectionParameters.getProxyPort(), null);
		}

		msg.read(dataIn);
		return msg;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public WaveletConnectionParameters getConnectionParameters() {
		return mConnectionParameters;
	}
}

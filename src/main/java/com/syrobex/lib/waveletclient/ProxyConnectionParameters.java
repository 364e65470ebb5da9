/*
 * Holds the settings for reaching a destination host, directly or through a proxy: the proxy host,
 * separate wavelet and HTTP proxy ports, the proxy type, SSL flag, client id, username, session id
 * and connect timeout. The proxy host and ports are fixed at construction, while the proxy type
 * can change. setProxyType records whether the type actually changed. getProxyPort picks the port
 * that matches the current type. The no-argument form gives no proxy, empty hosts, zero ports, a
 * null client id, and empty username and session id.
 */
package com.syrobex.lib.waveletclient;

public class ProxyConnectionParameters {

	/**
	 * Applied by both the no-argument and the full constructor; only the copy constructor takes
	 * the timeout from its source.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;

	private String mUsername;
	private String mSessionId;
	private boolean mUseSsl;
	private String mDestinationHost;
	private int mDestinationPort;
	private ProxyType mProxyType;
	private final String mProxyHost;
	private final int mWaveletProxyPort;
	private final int mHttpProxyPort;
	private String mClientId;
	private int mTimeout;
	private boolean mProxyTypeModified;

	public ProxyConnectionParameters() {
		this(null, false, "", 0, 0, ProxyType.NO_PROXY, "", "");
	}

	public ProxyConnectionParameters(String clientId, boolean useSsl,
			String host, int waveletProxyPort, int httpProxyPort,
			ProxyType proxyType, String username, String sessionId) {
		// The destination is not a constructor argument. It starts as "" and port 0 until the
		// setters are called.
		mProxyTypeModified = false;
		mClientId = clientId;
		mUseSsl = useSsl;
		mProxyHost = host;
		mWaveletProxyPort = waveletProxyPort;
		mHttpProxyPort = httpProxyPort;
		mProxyType = proxyType;
		mUsername = username;
		mSessionId = sessionId;
        mDestinationHost = ""; //$NON-NLS-1$
		mDestinationPort = 0;
		mTimeout = DEFAULT_CONNECTION_TIMEOUT;
	}

	public ProxyConnectionParameters(ProxyConnectionParameters p) {
		mTimeout = p.mTimeout;
		// The modified flag is reset rather than copied, so a copy starts out reporting no proxy
		// type change.
		mProxyTypeModified = false;
		mClientId = p.mClientId;
		mUsername = p.mUsername;
		mSessionId = p.mSessionId;
		mUseSsl = p.mUseSsl;
		mProxyHost = p.mProxyHost;
		mWaveletProxyPort = p.mWaveletProxyPort;
		mHttpProxyPort = p.mHttpProxyPort;
		mProxyType = p.mProxyType;
		mDestinationHost = p.mDestinationHost;
		mDestinationPort = p.mDestinationPort;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		// For example, an encrypted HTTP proxy setup prints as "HttpProxy via
		// <proxyHost>:<httpPort> to <destHost>:<destPort> (encrypted)", and one with no proxy
		// prints as "direct to <destHost>:<destPort> (unencrypted)".
		if (useProxy()) {
			int port = getProxyPort();
			str.append(getProxyType().toString() + " via "); //$NON-NLS-1$
			str.append(getProxyHost() + ":" + port); //$NON-NLS-1$
		} else {
			str.append("direct"); //$NON-NLS-1$
		}
		str.append(" to " + getDestinationHost() + ":" + getDestinationPort()); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(useSsl() ? " (encrypted)" : " (unencrypted)"); //$NON-NLS-1$ //$NON-NLS-2$
		return str.toString();
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public void setProxyType(ProxyType proxyType) {
		// The flag reflects only the latest call. Going from NO_PROXY to WAVELET_PROXY sets it to
		// true; setting WAVELET_PROXY again sets it back to false.
		mProxyTypeModified = proxyType != mProxyType;
		mProxyType = proxyType;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public boolean useSsl() {
		return mUseSsl;
	}

	public boolean useProxy() {
		return mProxyType != ProxyType.NO_PROXY;
	}

	public ProxyType getProxyType() {
		return mProxyType;
	}
	public boolean proxyTypeModified() {
		return mProxyTypeModified;
	}

	public String getProxyHost() {
		return mProxyHost;
	}

	public int getProxyPort() {
		// HTTP_PROXY yields the HTTP port. WAVELET_PROXY and NO_PROXY both yield the wavelet proxy
		// port.
		return getProxyType() == ProxyType.HTTP_PROXY ? getHttpProxyPort() : getWaveletProxyPort() ;
	}

	public int getWaveletProxyPort() {
		return mWaveletProxyPort;
	}

	public int getHttpProxyPort() {
		return mHttpProxyPort;
	}

	public String getDestinationHost() {
		return mDestinationHost;
	}

	public void setDestinationHost(String destinationHost) {
		mDestinationHost = destinationHost;
	}

	public int getDestinationPort() {
		return mDestinationPort;
	}

	public void setDestinationPort(int destinationPort) {
		mDestinationPort = destinationPort;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}


}

package com.syrobex.lib.net;

import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL settings of the program's connections.
 */
public class SslContextManager {

	/**
	 * The formats a key or trust store may be kept in.
	 */
	public enum StoreType {
		JKS,
		PKCS12
	}

	/**
	 * Returns the socket factory for connections that present the client's identity: the JVM's
	 * default one, whose key and trust stores come from the javax.net.ssl system properties.
	 */
	public static SSLSocketFactory getClientIdentitySocketFactory() {
		// SSLSocketFactory.getDefault returns the same JVM-wide factory on each call, so changing
		// the javax.net.ssl properties after its first use has no effect.
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}
}

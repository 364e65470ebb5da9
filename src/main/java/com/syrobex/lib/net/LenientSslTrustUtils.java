package com.syrobex.lib.net;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL contexts that trust every peer: for links whose cipher suites carry no certificates, or
 * whose peers are trusted by other means.
 */
public class LenientSslTrustUtils {

	private static final TrustManager[] TRUST_ALL = { new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	/**
	 * Returns a new context of the given protocol (e.g. "TLS") that accepts any peer certificate.
	 */
	public static SSLContext createLenientSslContext(String protocol) throws GeneralSecurityException {
		// Each call gives a new context, but all of them share the one static trust manager array.
		SSLContext context = SSLContext.getInstance(protocol);
		context.init(null, TRUST_ALL, null);
		return context;
	}
}

/*
 * Pairs key store settings with optional trust store settings. The one-argument constructor leaves
 * the trust store null.
 */
package com.syrobex.lib.net;

public class SslContextInfo {

	private final KeyStoreInfo mKeyStoreInfo;
	private final KeyStoreInfo mTrustStoreInfo;

	public SslContextInfo(KeyStoreInfo keyStoreInfo) {
		this(keyStoreInfo, null);
	}

	public SslContextInfo(KeyStoreInfo keyStoreInfo, KeyStoreInfo trustStoreInfo) {
		mKeyStoreInfo = keyStoreInfo;
		mTrustStoreInfo = trustStoreInfo;
	}

	public KeyStoreInfo getKeyStoreInfo() {
		return mKeyStoreInfo;
	}

	/**
	 * Null when the object was built with the one-argument constructor.
	 */
	public KeyStoreInfo getTrustStoreInfo() {
		return mTrustStoreInfo;
	}
}

/*
 * Immutable description of a key store: its location string, the store and key passwords, and the
 * store type.
 */
package com.syrobex.lib.net;

public class KeyStoreInfo {

	private final String mKeyStore;
	private final String mKeyStorePassword;
	private final String mKeyPassword;
	private final SslContextManager.StoreType mKeyStoreType;

	public KeyStoreInfo(String keyStore, String keyStorePassword, String keyPassword) {
		// Defaults the store type to JKS.
		this(keyStore, keyStorePassword, keyPassword, SslContextManager.StoreType.JKS);
	}

	/**
	 * Leaves both passwords null, so code that reads them must handle null.
	 */
	public KeyStoreInfo(String keyStore, SslContextManager.StoreType keyStoreType) {
		mKeyStore = keyStore;
		mKeyStoreType = keyStoreType;
		mKeyStorePassword = null;
		mKeyPassword = null;
	}

	public KeyStoreInfo(String keyStore, String keyStorePassword, String keyPassword,
		               SslContextManager.StoreType keyStoreType) {
		mKeyStore = keyStore;
		mKeyStorePassword = keyStorePassword;
		mKeyPassword = keyPassword;
		mKeyStoreType = keyStoreType;
	}

	public String getKeyStore() {
		return mKeyStore;
	}

	public String getKeyStorePassword() {
		return mKeyStorePassword;
	}

	public String getKeyPassword() {
		return mKeyPassword;
	}

	public SslContextManager.StoreType getKeyStoreType() {
		return mKeyStoreType;
	}
}

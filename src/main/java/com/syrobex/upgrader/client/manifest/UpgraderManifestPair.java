package com.syrobex.upgrader.client.manifest;

/**
 * One "key: value" line of a manifest file.
 */
public class UpgraderManifestPair {

	private final String mKey;
	private final String mValue;

	/**
	 * Takes both parts as given; neither is checked for null or trimmed.
	 */
	public UpgraderManifestPair(final String key, final String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}

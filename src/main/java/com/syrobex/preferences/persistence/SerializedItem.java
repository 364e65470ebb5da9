package com.syrobex.preferences.persistence;

/**
 * The serialized form of a preference item, with the version of the protocol that wrote it.
 */
public interface SerializedItem {

	byte[] getSerializedProtocolData();

	/**
	 * Deserialization compares this string exactly before it reads the data.
	 */
	String getProtocolVersion();
}

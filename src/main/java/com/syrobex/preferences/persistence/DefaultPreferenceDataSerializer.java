/*
 * Turns preference objects into SerializedItem byte arrays and back, tagging each item with a
 * "major.minor" string built from the protocol. serialize throws IllegalArgumentException when
 * writing fails. deserialize logs and returns null on a version mismatch or a read failure, so
 * callers must treat null as an unreadable item.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.lib.hessian.io.BurlapUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Serializes preference items with Burlap through an application protocol. The protocol version
 * is its major and minor version; items written by another version are not read.
 */
public class DefaultPreferenceDataSerializer implements PreferenceItemSerializer.PreferenceDataSerializer {

	private final ApplicationProtocol mProtocol;

	public DefaultPreferenceDataSerializer(ApplicationProtocol protocol) {
		mProtocol = protocol;
	}

	public Object deserialize(PersistentPreferenceItemId persistentId, SerializedItem serializedItem) {
		// Exact string comparison: protocol 2.1 gives "2.1", so an item tagged "2.0" or "2.10", or
		// one with a null version, returns null without being decoded.
		if (!getProtocolVersion().equals(serializedItem.getProtocolVersion())) {
			DebugManager.getDefault().printWarning("Preference item " + persistentId + " has protocol version "
					+ serializedItem.getProtocolVersion() + ", expected " + getProtocolVersion());
			return null;
		}
		try {
			// Both read failures are only logged; control falls through to the final return null.
			return BurlapUtilities.readObject(mProtocol, new ByteArrayInputStream(serializedItem.getSerializedProtocolData()));
		} catch (IOException e) {
			DebugManager.getDefault().printException("Cannot read preference item " + persistentId, e);
		} catch (UnsupportedProtocolException e) {
			DebugManager.getDefault().printException("Cannot read preference item " + persistentId, e);
		}
		return null;
	}

	public SerializedItem serialize(Object protocolObject) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			BurlapUtilities.writeObject(mProtocol, out, protocolObject);
		} catch (IOException e) {
			// An unwritable object is reported as a bad argument; the cause is kept for the stack
			// trace.
			throw new IllegalArgumentException("Cannot serialize preference item " + protocolObject, e);
		}
		// The bytes and the version are captured once here, and the returned item only reads these
		// captured values.
		final byte[] data = out.toByteArray();
		final String version = getProtocolVersion();
		return new SerializedItem() {
			public byte[] getSerializedProtocolData() {
				// Each call returns a fresh copy, so a caller changing the array can't alter what
				// later callers read.
				return data.clone();
			}

			public String getProtocolVersion() {
				return version;
			}
		};
	}

	/**
	 * Every item this serializer reads carries its protocol version.
	 */
	public String getBackwardCompatibleProtocol() {
		return null;
	}

	private String getProtocolVersion() {
		// For example, major 3 and minor 0 give "3.0"; deserialize compares stored versions
		// against this exact string.
		return mProtocol.getMajorVersion() + "." + mProtocol.getMinorVersion();
	}
}

package com.syrobex.lib.serialization.protocol;

/**
 * Supplies the naming helpers shared with application protocols.
 */
public abstract class AbstractSerializationProtocol implements SerializationProtocol {

    /**
     * Convenience method concatenating the simple class name and the minor version number.
     */
    public String getName() {
        return ProtocolUtils.getName(this);
    }

    /**
     * The major version is derived from the protocol name (the part before the first '.'), so
     * more than one protocol could have the same major version.
     */
    public String getMajorVersion() {
        return ProtocolUtils.getMajorVersion(this);
    }
}

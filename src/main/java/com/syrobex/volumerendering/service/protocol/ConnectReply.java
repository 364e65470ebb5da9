/*
 * Value object for the server's connect reply: the connection id, the negotiated major and minor
 * versions and the server capabilities. The factory builds it when it answers a request or parses
 * a reply.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.ImmutableMap;

import java.util.UUID;

public class ConnectReply {

    private final UUID mConnectionId;
    private final int mMajorVersion;
    private final int mMinorVersion;
    private ImmutableMap mServerCapabilities;

    public ConnectReply(UUID connectionId, int majorVersion, int minorVersion, ImmutableMap serverCapabilities) {
        mConnectionId = connectionId;
        mMajorVersion = majorVersion;
        mMinorVersion = minorVersion;
        mServerCapabilities = serverCapabilities;
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public UUID getConnectionId() {
        return mConnectionId;
    }

    public ImmutableMap getServerCapabilities() {
        return mServerCapabilities;
    }

    @Override
    public String toString() {
        // Requires non-null server capabilities, since their toString is called directly.
        return "MetaProtocolVersion:  majorVersion:" + mMajorVersion + ", minorVersion:" + mMinorVersion
                + ", Connection ID: " + mConnectionId + ", ServerCapabilties: " + mServerCapabilities.toString();
    }
}

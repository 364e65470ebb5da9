/*
 * Value object for a client's connect request. It holds the identity strings, the offered protocol
 * versions and the client capabilities as public fields with getters. The factory serializes and
 * parses the fields in constructor order.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public class ConnectRequest {

    public final String mClientId;
    public final String mSessionId;
    public final String mUserName;
    public final String mClientAddress;
    public ImmutableList mMetaProtocolVersions;
    public ImmutableMap mClientCapabilities;

    public ConnectRequest(String clientId, String sessionId, String userName, String clientAddress,
        ImmutableList metaProtocolVersions, ImmutableMap clientCapabilities) {
        mClientId = clientId;
        mSessionId = sessionId;
        mUserName = userName;
        mClientAddress = clientAddress;
        mMetaProtocolVersions = metaProtocolVersions;
        mClientCapabilities = clientCapabilities;
    }

    public String getClientId() {
        // Returns a fresh copy and needs a non-null client id, since new String(null) throws
        // NullPointerException.
        return new String(mClientId);
    }

    public String getSessionId() {
        // A null session id becomes an empty string, so serialization always has a value to write.
        return mSessionId == null ? new String() : new String(mSessionId);
    }

    public String getUserName() {
        return mUserName;
    }

    public String getClientAddress() {
        return mClientAddress;
    }

    public List getMetaProtocolVersions() {
        return mMetaProtocolVersions;
    }

    public Map getClientCapabilities() {
        return mClientCapabilities;
    }

    @Override
    public String toString() {
        // Both collections must be non-null here because their toString is called directly; the
        // strings may be null.
        return "ClientID: " + mClientId + ", SessionID: " + mSessionId + ", UserName: " + mUserName
                + ", ClientAddress: " + mClientAddress + ", MetaProtocolVersions: "
                + mMetaProtocolVersions.toString() + ", ClientCapabilities: " + mClientCapabilities.toString();
    }
}

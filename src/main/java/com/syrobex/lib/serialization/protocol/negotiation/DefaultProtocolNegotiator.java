/*
 * Chooses a protocol by major version: the constructor reduces a set of protocol names to their
 * major versions, and negotiate returns the first offered protocol whose major version is among
 * them.
 */
package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.ProtocolUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultProtocolNegotiator implements ProtocolNegotiator {
    private final Set mServerProtocolMajorVersions = new HashSet();

    public DefaultProtocolNegotiator(Set supportedNames) {
        for (Iterator i = supportedNames.iterator(); i.hasNext();) {
            String name = (String)i.next();
            String majorVersion = ProtocolUtils.getMajorVersion(name);
            mServerProtocolMajorVersions.add(majorVersion);
        }
    }

    public Protocol negotiate(List serverIsSupporting) {
        if (mServerProtocolMajorVersions == null) {
            return null;
        }
        // List order decides the winner, e.g. names {"Proto1.0","Proto1.3"} give the set
        // {"Proto1"}, so the first Proto1 protocol listed wins whatever its minor version.
        for (Iterator i = serverIsSupporting.iterator(); i.hasNext();) {
            Protocol candidate = (Protocol)i.next();
            if (mServerProtocolMajorVersions.contains(candidate.getMajorVersion())) {
                return candidate;
            }
        }
        return null;
    }
}

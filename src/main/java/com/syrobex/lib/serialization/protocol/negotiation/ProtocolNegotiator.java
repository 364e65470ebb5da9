package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.protocol.Protocol;

import java.util.List;

/**
 * Picks one protocol from those offered.
 */
public interface ProtocolNegotiator {

    /**
     * The caller indicates which versions are supported. The implementor decides which of those
     * should be the actual protocol. Returns null if there is no match.
     */
    Protocol negotiate(List serverIsSupporting);

}

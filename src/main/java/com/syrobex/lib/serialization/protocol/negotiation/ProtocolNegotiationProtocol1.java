/*
 * Singleton application protocol whose service API is ProtocolProvider; with minor version "0" its
 * name is "ProtocolNegotiationProtocol1.0" and its major version "ProtocolNegotiationProtocol1".
 */
package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class ProtocolNegotiationProtocol1 extends AbstractApplicationProtocol
{

    private static final ProtocolNegotiationProtocol1 mInstance = new ProtocolNegotiationProtocol1();
    private static final String MINOR_VERSION = "0";

    @Override
    public Class getServiceApi() {
        return ProtocolProvider.class;
    }

    private ProtocolNegotiationProtocol1() {}

    public String getMinorVersion() { return MINOR_VERSION; }

    public static ProtocolNegotiationProtocol1 getInstance() { return mInstance; }

}

package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.util.Set;

public interface ProtocolProvider {

    /**
     * Names include the minor version, such as "Foo.0".
     */
    Set getProtocols() throws ServiceException; // this set will contain String names for
                                                          // each supported protocol

    boolean containsProtocol(String name);

    Protocol getProtocol(String name);

}

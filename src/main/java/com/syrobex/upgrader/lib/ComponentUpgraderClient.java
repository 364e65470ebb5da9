/*
 * Creates client proxies for the component upgrader service. A single static Service, built when
 * the class loads, is configured with the service path, a Hessian protocol instance, a list of
 * accepted serialization protocols (Hessian and Burlap), and ComponentUpgraderProtocol1 as its
 * only application protocol.
 */
package com.syrobex.upgrader.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class ComponentUpgraderClient {

    private final static Service mService = new Service("ComponentUpgraderService/ComponentUpgraderService",
            HessianSerializationProtocol1.getInstance(),
            CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                    HessianSerializationProtocol1.getInstance(),
                    BurlapSerializationProtocol1.getInstance() }),
            CollectionUtilities.finalList(new ComponentUpgraderProtocol1[] { ComponentUpgraderProtocol1.getInstance() }));

    /**
     * Asks the shared Service for a proxy for the given addresses and name. The result is cast to
     * ComponentUpgraderService1, the interface that ComponentUpgraderProtocol1 reports as its
     * service API. Checked exceptions from createProxy propagate unchanged.
     */
    public static ComponentUpgraderService1 createClientUpgraderClient(final URL url,
            final String serviceUrl, final String serviceName)
        throws UnsupportedProtocolException, ServiceException {

        return (ComponentUpgraderService1) mService.createProxy(url, serviceUrl, serviceName);
    }
}

/*
 * Builds proxies for the break-glass patient-access service from one static Service that is shared
 * by every call. That Service names the MelvaVoService endpoint path and uses Hessian as its
 * primary serialization, with Hessian or Burlap accepted. Both application protocols are
 * registered, with BreakGlassAccessProtocol2 listed ahead of BreakGlassAccessProtocol1.
 */
package com.syrobex.ivservice.protocol.breakglassaccess;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class BreakGlassAccessClient
{
    private static final Service mService = new Service(
            "MelvaVoService/MelvaVoService",
            HessianSerializationProtocol1.getInstance(),
            CollectionUtilities.<AbstractSerializationProtocol>finalList(
                    HessianSerializationProtocol1.getInstance(),
                    BurlapSerializationProtocol1.getInstance()),
            CollectionUtilities.<AbstractApplicationProtocol>finalList(
                    BreakGlassAccessProtocol2.getInstance(),
                    BreakGlassAccessProtocol1.getInstance()));

    public static BreakGlassAccessService1 createBreakGlassAccessClient(URL serviceUrl, String userName, String password)
            throws ServiceException
    {
        // The cast to BreakGlassAccessService1 holds whether the proxy exposes version 1 or
        // version 2, because BreakGlassAccessService2 extends it. A caller that needs
        // findPatientsUnrestricted must test for BreakGlassAccessService2 itself.
        return (BreakGlassAccessService1)mService.createProxy(serviceUrl, userName, password);
    }
}

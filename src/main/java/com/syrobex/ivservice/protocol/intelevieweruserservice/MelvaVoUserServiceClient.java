/*
 * Creates proxies for the user service, whose single operation records a user's session room and
 * phone number. One static Service, built at class load, fixes the MelvaVoService endpoint path
 * and uses Hessian as primary serialization, with Burlap also accepted.
 * MelvaVoUserServiceProtocol1 is its only application protocol.
 */
package com.syrobex.ivservice.protocol.intelevieweruserservice;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.net.URL;

public class MelvaVoUserServiceClient
{
    private static final Service mService = new Service(
            "MelvaVoService/MelvaVoService",
            HessianSerializationProtocol1.getInstance(),
            ImmutableList.of(
                HessianSerializationProtocol1.getInstance(),
                BurlapSerializationProtocol1.getInstance()),
            ImmutableList.of(MelvaVoUserServiceProtocol1.getInstance()));

    /**
     * Holds no state; createUserService is static and needs no instance.
     */
    public MelvaVoUserServiceClient()
    {
    }

    public static MelvaVoUserService1 createUserService(URL serviceUrl, String userName, String password)
            throws ServiceException
    {
        // The cast holds because the only registered protocol exposes MelvaVoUserService1.
        return (MelvaVoUserService1)mService.createProxy(serviceUrl, userName, password);
    }
}

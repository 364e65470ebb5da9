/*
 * Builds remote proxies for the two signing service APIs from a server URL and user credentials.
 * Each API has its own static Service, created when the class loads. Both share the
 * WorklistService/WorklistService path and the Hessian and Burlap serialization choices, but each
 * carries only one application protocol, SigningProtocol1 or SigningProtocol2. Each factory method
 * uses the matching Service and casts its proxy.
 */
package com.syrobex.worklistservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class SigningStatusClient
{
    /**
     * Hessian is passed as the lead serialization protocol and also first in the list, with Burlap
     * second; the application protocol list holds only the SigningProtocol1 singleton.
     */
    private static final Service SIGNING_SERVICES1 = new Service("WorklistService/WorklistService",
                                                                 HessianSerializationProtocol1.getInstance(),
                                                                 CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                                                                         HessianSerializationProtocol1.getInstance(),
                                                                         BurlapSerializationProtocol1.getInstance() }),
                                                                 CollectionUtilities.finalList(new SigningProtocol1[] {
                                                                         SigningProtocol1.getInstance() }));

    /**
     * Same settings as SIGNING_SERVICES1, except that the only application protocol is
     * SigningProtocol2, whose service API is SigningServices2.
     */
    private static final Service SIGNING_SERVICES2 = new Service("WorklistService/WorklistService",
                                                                 HessianSerializationProtocol1.getInstance(),
                                                                 CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                                                                         HessianSerializationProtocol1.getInstance(),
                                                                         BurlapSerializationProtocol1.getInstance() }),
                                                                 CollectionUtilities.finalList(new SigningProtocol2[] {
                                                                         SigningProtocol2.getInstance() }));

    public static SigningServices1 createSigningClient1(URL pacsUrl, String userName, String password)
            throws ServiceException
    {
        // The cast matches what SigningProtocol1.getServiceApi names; a proxy of any other type
        // would raise ClassCastException here.
        return (SigningServices1) SIGNING_SERVICES1.createProxy(pacsUrl, userName, password);
    }

    public static SigningServices2 createSigningClient2(URL pacsUrl, String userName, String password)
            throws ServiceException
    {
        return (SigningServices2) SIGNING_SERVICES2.createProxy(pacsUrl, userName, password);
    }
}

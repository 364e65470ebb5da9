/*
 * Hands out remote proxies for RadiologistDictionaryService1 from one static Service built at
 * class load from a service path string, the Hessian and Burlap serialization protocols and this
 * package's application protocol.
 */
package com.syrobex.dictionaryservice.lib;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

public class RadiologistDictionaryServiceClient {

    private static final List SUPPORTED_PROTOCOLS = Lists
            .newArrayList(new RadiologistDictionaryServiceProtocol1[] { RadiologistDictionaryServiceProtocol1.getInstance() });

    /**
     * Shared by every call; Hessian is passed once alone and again in the list with Burlap, and
     * SUPPORTED_PROTOCOLS holds the single dictionary protocol.
     */
    private static final Service mService = new Service("WorklistService/WorklistService",
            HessianSerializationProtocol1.getInstance(), CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                    HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance() }),
            SUPPORTED_PROTOCOLS);

    /**
     * Asks the shared Service for a proxy bound to the given url, user and session; the cast
     * throws ClassCastException if that proxy does not implement the interface.
     */
    public static RadiologistDictionaryService1 createDictionaryClient(URL url, String username, String sessionId) throws ServiceException {
        return (RadiologistDictionaryService1) mService.createProxy(url, username, sessionId);
    }
}

/*
 * Builds one static Service for peer reviews and hands out proxies from it. The Service's name
 * joins the two name constants, its default serialization is Hessian, it accepts Hessian and
 * Burlap, and it lists application protocol version 2 ahead of version 1. createPeerReviewClient
 * passes the URL and credentials straight to that shared Service's createProxy.
 */
package com.syrobex.workflowqualityservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class PeerReviewClient {
    private final static String SERVICE_NAME = "WorklistService";
    private final static String SERVICE_URI = "WorklistService";

    /**
     * Built once at class load and shared by every call; the joined name is
     * "WorklistService/WorklistService". The result of createProxy is typed Object, so callers
     * must cast it themselves.
     */
    private final static Service mService = new Service(SERVICE_NAME + "/" + SERVICE_URI, HessianSerializationProtocol1.getInstance(),
        CollectionUtilities.finalList(new AbstractSerializationProtocol[] { HessianSerializationProtocol1.getInstance(),
                                                                            BurlapSerializationProtocol1.getInstance() }),
        CollectionUtilities.finalList(new AbstractApplicationProtocol[] { PeerReviewProtocol2.getInstance(),
                                                                          PeerReviewProtocol1.getInstance() }));

    public static Object createPeerReviewClient(URL serviceUrl, String username, String password) throws ServiceException {
        return mService.createProxy(serviceUrl, username, password);
    }
}

/*
 * Hands out remote proxies for ExternalPeerReviewService1 from one static Service built at class
 * load with the same service path and Hessian and Burlap protocols as the dictionary client, but
 * with ExternalPeerReviewProtocol1 as its application protocol.
 */
package com.syrobex.externalpeerreviewservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class ExternalPeerReviewClient {

    private static final Service mService = new Service("WorklistService/WorklistService", HessianSerializationProtocol1.getInstance(),
            CollectionUtilities
                    .finalList(new AbstractSerializationProtocol[] { HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance() }),
            CollectionUtilities.finalList(new ExternalPeerReviewProtocol1[] { ExternalPeerReviewProtocol1.getInstance() }));

    /**
     * Returns a proxy bound to the given url, user and session; the cast throws ClassCastException
     * if the proxy does not implement ExternalPeerReviewService1.
     */
    public static ExternalPeerReviewService1 createExternalPeerReviewClient(URL url, String username, String sessionId) throws ServiceException {
        return (ExternalPeerReviewService1) mService.createProxy(url, username, sessionId);
    }
}

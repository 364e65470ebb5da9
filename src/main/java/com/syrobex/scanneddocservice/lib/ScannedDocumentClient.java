/*
 * Builds remote proxies for the scanned document service. A single static Service is set up with a
 * fixed service path, Hessian as the default serialization, and Hessian and Burlap as the accepted
 * serializations. The application protocols are given newest first, version 2 then version 1.
 */
package com.syrobex.scanneddocservice.lib;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

public class ScannedDocumentClient {
    
    /**
     * Version 2 comes before version 1 in this immutable list.
     */
    private static final List SUPPORTED_PROTOCOLS = ImmutableList.of(ScannedDocumentProtocol2.getInstance(), ScannedDocumentProtocol1.getInstance());
    
    private static final Service mService = new Service("WorklistService/WorklistService"
            , HessianSerializationProtocol1.getInstance()
            , CollectionUtilities.finalList(new AbstractSerializationProtocol[] { HessianSerializationProtocol1.getInstance()
                                                                                , BurlapSerializationProtocol1.getInstance()})
            , SUPPORTED_PROTOCOLS);
    
    public static ScannedDocumentService1 createScannedDocumentServiceClient(final URL inBaseUrl, final String inUserName, final String inSessionId) throws ServiceException
    {
        // Every call creates a new proxy using the caller's base URL, user name and session id.
        // The result is cast to the version 1 interface.
        return (ScannedDocumentService1) mService.createProxy(inBaseUrl, inUserName, inSessionId);
    }
}

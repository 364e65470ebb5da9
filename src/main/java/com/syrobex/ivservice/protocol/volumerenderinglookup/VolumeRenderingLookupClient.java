/*
 * Creates proxies for the volume-rendering lookup service through one static Service built at
 * class load. It uses the MelvaVoService endpoint path and Hessian as primary serialization, with
 * Burlap also accepted. VolumeRenderingLookupProtocol1 is its only application protocol.
 */
package com.syrobex.ivservice.protocol.volumerenderinglookup;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class VolumeRenderingLookupClient
{
    private static final Service mService = new Service(
            "MelvaVoService/MelvaVoService",
            HessianSerializationProtocol1.getInstance(),
            CollectionUtilities.<AbstractSerializationProtocol>finalList(
                    HessianSerializationProtocol1.getInstance(),
                    BurlapSerializationProtocol1.getInstance()),
            CollectionUtilities.finalList(VolumeRenderingLookupProtocol1.getInstance()));

    public static Object createVolumeRenderingLookupClient(URL serviceUrl, String userName, String password)
            throws ServiceException
    {
        // The proxy is returned uncast as Object, so a caller must cast it to
        // VolumeRenderingLookupService1, the interface that protocol reports, before making
        // lookups.
        return mService.createProxy(serviceUrl, userName, password);
    }

}

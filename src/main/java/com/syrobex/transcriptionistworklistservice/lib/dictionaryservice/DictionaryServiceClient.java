/*
 * Builds one shared Service when the class loads and hands out typed proxies to the dictionary
 * service. The Service sends with Hessian by default, also accepts Hessian and Burlap, and carries
 * only the dictionary application protocol. Callers pass a server URL, enterprise and password to
 * createDictionaryClient. The result is cast to DictionaryServices1, which is the type
 * DictionaryServiceProtocol1 reports as its service API.
 */
package com.syrobex.transcriptionistworklistservice.lib.dictionaryservice;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

@SuppressWarnings({ "unchecked" })
public class DictionaryServiceClient {
    // Static fields initialise in textual order, so this list exists before the static block below
    // passes it to the Service.
    private static final List SUPPORTED_PROTOCOLS = Lists.newArrayList(DictionaryServiceProtocol1.getInstance());
    private static final Service mService;
    static {
        AbstractSerializationProtocol serializationProtocol = HessianSerializationProtocol1.getInstance();
        List otherSupportedProtocols = CollectionUtilities.finalList(new AbstractSerializationProtocol[] { 
                HessianSerializationProtocol1.getInstance(), 
                BurlapSerializationProtocol1.getInstance()});
        // Uses the same service path as TranscriptionistReportTemplateClient.
        mService = new Service("TranscriptionistWorklistService/TranscriptionistWorklistService", serializationProtocol, otherSupportedProtocols, 
                SUPPORTED_PROTOCOLS);
    }

    public static DictionaryServices1 createDictionaryClient(URL aServerURL, String anEnterprise, String aPassword) throws ServiceException {
        Object proxyService = mService.createProxy(aServerURL, anEnterprise, aPassword);
        // A proxy that does not implement DictionaryServices1 fails here with ClassCastException,
        // not ServiceException.
        return (DictionaryServices1) proxyService;
    }
}

/*
 * Builds one shared Service when the class loads and hands out proxies for the report template
 * API. The Service uses Hessian by default and also accepts Hessian and Burlap. It carries both
 * report template application protocols, versions 2 and 1.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

public class TranscriptionistReportTemplateClient {
    /**
     * Version 2 is listed ahead of version 1. Service2 extends Service1, so a proxy for either API
     * satisfies the Service1 return type below.
     */
    private static final List SUPPORTED_PROTOCOLS = Lists.newArrayList(new AbstractApplicationProtocol[] { 
            TranscriptionistReportTemplateProtocol2.getInstance(), 
            TranscriptionistReportTemplateProtocol1.getInstance()
    });
    private static final Service mService;
    static {
        AbstractSerializationProtocol serializationProtocol = HessianSerializationProtocol1.getInstance();
        List otherSupportedProtocols = CollectionUtilities.finalList(new AbstractSerializationProtocol[] { 
                HessianSerializationProtocol1.getInstance(), 
                BurlapSerializationProtocol1.getInstance()});
        // Uses the same service path as DictionaryServiceClient.
        mService = new Service("TranscriptionistWorklistService/TranscriptionistWorklistService", serializationProtocol, otherSupportedProtocols, 
                SUPPORTED_PROTOCOLS);
    }
    
    public static TranscriptionistReportTemplateService1 createTranscriptionistReportTemplateClient(URL aServerURL, String anEnterprise,
            String aPassword) throws ServiceException {
        // The declared type is Service1, so callers who need the Service2 calls must cast again.
        // That cast succeeds only when the proxy implements Service2.
        return (TranscriptionistReportTemplateService1) mService.createProxy(aServerURL, anEnterprise, aPassword);
    }
}

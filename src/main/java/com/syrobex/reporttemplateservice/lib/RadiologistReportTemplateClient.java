/*
 * Builds report-template service proxies from one shared, statically built Service. The Service is
 * configured with a service path, Hessian as a single protocol argument, a list holding Hessian
 * and Burlap, and SUPPORTED_PROTOCOLS. createRadiologistReportTemplateClient passes a URL and
 * credentials to it and casts the result to RadiologistReportTemplateService1.
 */
package com.syrobex.reporttemplateservice.lib;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

public class RadiologistReportTemplateClient {
    /**
     * This list holds only the RadiologistReportTemplateProtocol1 singleton. It is declared before
     * mService because static fields initialise in order; if it were moved below, mService would
     * receive null.
     */
    private static final List SUPPORTED_PROTOCOLS =
        Lists.newArrayList(new RadiologistReportTemplateProtocol1[] {RadiologistReportTemplateProtocol1.getInstance()});

    private static final Service mService = new Service("WorklistService/WorklistService",
        HessianSerializationProtocol1.getInstance(),
        CollectionUtilities.finalList(new AbstractSerializationProtocol[] {HessianSerializationProtocol1.getInstance(),
            BurlapSerializationProtocol1.getInstance()}),
        SUPPORTED_PROTOCOLS);

    public static RadiologistReportTemplateService1 createRadiologistReportTemplateClient(URL url, String username,
            String password) throws ServiceException {
        // The cast relies on the proxy implementing RadiologistReportTemplateService1, the
        // interface this protocol's getServiceApi names. A ServiceException from createProxy
        // passes straight to the caller.
        return (RadiologistReportTemplateService1)mService.createProxy(url, username, password);
    }
}

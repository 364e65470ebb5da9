/*
 * Builds client proxies for the report conversion service from one shared Service object,
 * configured once at class load. That Service gets a service path, Hessian as its separate first
 * protocol argument, Hessian and Burlap as the listed serialization protocols, and
 * ReportConversionProtocol1 as its single application protocol. Callers pass a server URL and
 * credentials and get back a ReportConversionService1.
 */
package com.syrobex.multimethodreporting.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class ReportConversionServiceClient
{
    private static final Service mReportConversionService =
        new Service("MultiMethodReportingService/MultiMethodReportingService",
            HessianSerializationProtocol1.getInstance(), CollectionUtilities.finalList(
                                                            new AbstractSerializationProtocol[] {
                                                                HessianSerializationProtocol1.getInstance(),
                                                                BurlapSerializationProtocol1.getInstance()
                                                            }),
            CollectionUtilities.finalList(new ReportConversionProtocol1[] { ReportConversionProtocol1.getInstance() }));

    public static ReportConversionService1 createReportConversionClient(final URL inServerUrl,
            final String inUsername,
            final String inPassword)
        throws ServiceException
    {
        // The proxy from createProxy is cast to ReportConversionService1, so a proxy of any other
        // type would fail here with ClassCastException. The declared ServiceException can only
        // come from createProxy, the one call made.
        return (ReportConversionService1)mReportConversionService.createProxy(inServerUrl, inUsername, inPassword,
                ReportConversionService1.class);
    }
}

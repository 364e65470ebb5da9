/*
 * Builds one static service definition for the MultiMethodReportingService endpoint and hands out
 * typed proxies from it. The definition lists Hessian and Burlap as serialization protocols and
 * the three report template application protocols from newest to oldest.
 * createReportTemplateClient asks it for a proxy bound to a given server and credentials.
 */
package com.syrobex.multimethodreporting.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

/**
 * Class to create the service proxy for the report template service.
 *
 */
public class TemplateServiceClient
{
	/**
	 * Built once when the class loads and shared by every proxy created here.
	 */
	private static final Service mTemplateService = new Service(
            "MultiMethodReportingService/MultiMethodReportingService",
            HessianSerializationProtocol1.getInstance(),
            CollectionUtilities.finalList(
                    new AbstractSerializationProtocol[] {
                        HessianSerializationProtocol1.getInstance(),
                        BurlapSerializationProtocol1.getInstance()
                        }),
            CollectionUtilities.finalList(
                    new AbstractApplicationProtocol[] {
                        ReportTemplateProtocol3.getInstance(),
                        ReportTemplateProtocol2.getInstance(),
                        ReportTemplateProtocol1.getInstance()
                        }));

	/**
	 * Returns the proxy typed as the base ReportTemplateService interface, which exposes
	 * getReportTemplates, getQuickTexts and getServerStatus; failures while creating it surface as
	 * ServiceException.
	 */
	public static ReportTemplateService createReportTemplateClient(URL serverURL, String username, String password) throws ServiceException
	{
	    return (ReportTemplateService)mTemplateService.createProxy(serverURL, username, password, ReportTemplateService.class);
	}


}

/*
 * Builds proxies for the worklist query API. It uses the same service path and serialization
 * protocols as the workflow client but only the version-1 worklist protocol.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.net.URL;
import java.util.List;

public class TranscriptionistWorklistClient
{
	private static final List SUPPORTED_PROTOCOLS;
	static
	{
		// Unlike the workflow client, this list comes from Lists.newArrayList and is a plain
		// mutable ArrayList; it must still be assigned before mService below is initialised.
		SUPPORTED_PROTOCOLS = Lists.newArrayList(TranscriptionistWorklistProtocol1.getInstance());
	}

	private static final Service mService = new Service("TranscriptionistWorklistService/TranscriptionistWorklistService",
		HessianSerializationProtocol1.getInstance(),
		CollectionUtilities.finalList(HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance()),
		SUPPORTED_PROTOCOLS
	);

	public static TranscriptionistWorklistServices1 createWorklistClient(URL baseUrl, String username, String password) throws ServiceException
	{
		return (TranscriptionistWorklistServices1)mService.createProxy(baseUrl, username, password);
	}
}

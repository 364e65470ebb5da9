/*
 * Builds remote proxies for the transcriptionist workflow API through one shared Service. That
 * Service uses Hessian by default, also accepts Burlap, and offers both workflow protocol
 * versions.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.net.URL;
import java.util.List;

public class TranscriptionistWorkflowClient
{
	private static final List SUPPORTED_PROTOCOLS;
	/**
	 * Must run before mService is initialised: static initialisers run in source order, so moving
	 * the Service field above this block would hand it a null list.
	 */
	static
	{
		SUPPORTED_PROTOCOLS = CollectionUtilities.finalList(TranscriptionistWorkflowProtocol2.getInstance(), TranscriptionistWorkflowProtocol1.getInstance());
	}

	private static final Service mService = new Service("TranscriptionistWorklistService/TranscriptionistWorklistService",
		HessianSerializationProtocol1.getInstance(),
		CollectionUtilities.finalList(HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance()),
		SUPPORTED_PROTOCOLS
	);

	public static TranscriptionistWorkflowServices1 createWorkflowClient(URL baseUrl, String username, String password) throws ServiceException
	{
		return (TranscriptionistWorkflowServices1)mService.createProxy(baseUrl, username, password);
	}
}

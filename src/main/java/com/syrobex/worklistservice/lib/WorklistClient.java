package com.syrobex.worklistservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

/**
 * WorklistClient is the static client for the worklist service.
 * It provides a static method to create worklist client objects.
 */
public class WorklistClient {

	/**
	 * This method will create a worklist client.
	 * @param iUrl worklist service URL.
	 * @param iUserName user name.
	 * @param iPassword password.
	 * @return worklist client object.
	 * @throws ServiceException Thrown when service cannot be created.
	 */
	public static WorklistServices1 createWorklistClient(URL iUrl, String iUserName, String iPassword) throws ServiceException {
		// The cast holds because every protocol in SUPPORTED_PROTOCOLS is a worklist protocol;
		// WorklistProtocol1 exposes WorklistServices1.
		return (WorklistServices1)mService.createProxy(iUrl, iUserName, iPassword);
	}
	
	/**
	 * Protocols are listed newest first, from version 4 down to version 1.
	 */
	private static final List SUPPORTED_PROTOCOLS = CollectionUtilities.finalList(new AbstractApplicationProtocol[] { WorklistProtocol4.getInstance(), WorklistProtocol3.getInstance(), WorklistProtocol2.getInstance(), WorklistProtocol1.getInstance() });
	/**
	 * Hessian is the default serialization, and Burlap is also accepted. SUPPORTED_PROTOCOLS must
	 * be declared above this line, or it would still be null here during static initialisation.
	 */
	private static final Service mService = new Service("WorklistService/WorklistService", HessianSerializationProtocol1.getInstance(), CollectionUtilities.finalList(new AbstractSerializationProtocol[] { HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance() }), SUPPORTED_PROTOCOLS);
	
}

/*
 * Builds one shared serialization service at class load and creates typed proxies for the MPI
 * service API from it. Hessian is the default wire protocol, Burlap is also accepted, and
 * MpiProtocol1 supplies the API and transfer mappings.
 */
package com.syrobex.mpiservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

/**
 * MPI client.
 */
public class MpiClient {

	private static final Service mService;

	static {
		mService = new Service("WorklistService/WorklistService",
				HessianSerializationProtocol1.getInstance(),
				CollectionUtilities.finalList(new AbstractSerializationProtocol[]{
						HessianSerializationProtocol1.getInstance(),
						BurlapSerializationProtocol1.getInstance()}),
				CollectionUtilities.finalList(new MpiProtocol1[]{MpiProtocol1.getInstance()}));

	}

	public static MpiServices1 createMpiClient(URL baseUrl, String username, String password) throws ServiceException {
		// The proxy is cast to MpiServices1, which MpiProtocol1 reports as its service API.
		return (MpiServices1) mService.createProxy(baseUrl, username, password);
	}
}

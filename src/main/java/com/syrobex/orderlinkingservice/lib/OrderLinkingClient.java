/*
 * Keeps one Service, built when the class loads, and turns it into OrderLinkingService1 proxies
 * for a given URL and credentials; every proxy shares that Service's setup.
 */
package com.syrobex.orderlinkingservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class OrderLinkingClient {

	private final static Service mService;

	static {
		// Hessian is passed alone and again beside Burlap; OrderLinkingProtocol2, whose API
		// extends OrderLinkingService1, is listed ahead of OrderLinkingProtocol1, and the path
		// string matches NoteClient's.
		mService = new Service(
				"WorklistService/WorklistService", 
				HessianSerializationProtocol1.getInstance(),
				CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
						HessianSerializationProtocol1.getInstance(),
						BurlapSerializationProtocol1.getInstance()}),
				CollectionUtilities.finalList(new AbstractApplicationProtocol[] {
						OrderLinkingProtocol2.getInstance(),
						OrderLinkingProtocol1.getInstance()}));
	}
	
	public static OrderLinkingService1 createOrderLinkingServiceClient(URL serviceUrl, String username,
			String password) throws ServiceException {
		return (OrderLinkingService1) mService
				.createProxy(serviceUrl, username, password);
	}

}

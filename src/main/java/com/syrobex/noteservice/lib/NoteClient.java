/*
 * Keeps one Service, built once when the class loads, and turns it into NoteService1 proxies for a
 * given URL and credentials; every proxy shares that Service's path and protocol setup.
 */
package com.syrobex.noteservice.lib;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class NoteClient {
	
	private final static Service mService;

	static {
		// Hessian is passed alone and again in the serialization list beside Burlap; NoteProtocol1
		// is the only application protocol given.
		mService = new Service(
				"WorklistService/WorklistService", 
				HessianSerializationProtocol1.getInstance(),
				ImmutableList.<AbstractSerializationProtocol>of(
						HessianSerializationProtocol1.getInstance(),
						BurlapSerializationProtocol1.getInstance()),
				ImmutableList.<AbstractApplicationProtocol>of(
						NoteProtocol1.getInstance()));
	}
	
	public static NoteService1 createNoteServiceClient(URL serviceUrl, String username,
			String password) throws ServiceException {
		return (NoteService1) mService
				.createProxy(serviceUrl, username, password);
	}

}

/*
 * Client handling for a disconnect from the server. Processing only traces its status and
 * description on the association and takes no other action.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

public class ClientDisconnectMessage extends DisconnectMessage {

	public ClientDisconnectMessage() {
		super();
	}

	public void process(Association association) throws J2cProtocolException {
		association.trace("Status = "+getStatus());
		association.trace("Description = "+getDescription());
	}
}

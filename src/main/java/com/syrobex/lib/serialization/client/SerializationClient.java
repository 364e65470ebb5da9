/*
 * Creates a proxy object that speaks an application protocol to the given URL.
 */
package com.syrobex.lib.serialization.client;

import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.net.URL;

public interface SerializationClient {
	Object createProxy(ApplicationProtocol protocol, URL url, boolean dontInteractWithUser);
}

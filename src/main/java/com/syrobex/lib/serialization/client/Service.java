/*
 * Holds one service path with its negotiation protocol and its supported protocol lists. It turns
 * a server URL plus a user and session into a proxy by passing all of them to the shared
 * ServiceFactory instance. Every overload ends in the Map variant, which always passes true for
 * dontInteractWithUser.
 */
package com.syrobex.lib.serialization.client;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.SerializationProtocol;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Service {
	private final String mPath;
	private final SerializationProtocol mNegotiationSerializationProtocol;
	/**
	 * Both lists are filled once in the constructor, so later changes to the caller's lists do not
	 * affect negotiation.
	 */
	private final List mSupportedApplicationProtocols = new ArrayList();
	private final List mSupportedSerializationProtocols = new ArrayList();

	public Service(String path, SerializationProtocol negotiationSerializationProtocol, List supportedSerializationProtocolList,
		List supportedApplicationProtocolList) {
		mPath = path;
		mNegotiationSerializationProtocol = negotiationSerializationProtocol;
		mSupportedSerializationProtocols.addAll(supportedSerializationProtocolList);
		mSupportedApplicationProtocols.addAll(supportedApplicationProtocolList);
	}

	public Object createProxy(URL url, String username, String sessionId) throws UnsupportedProtocolException, ServiceException {
		return createProxy(url, username, sessionId, Collections.emptyMap());
	}

	public Object createProxy(URL url, String username, String sessionId, Class resultClass) throws UnsupportedProtocolException,
		ServiceException {

		// A proxy of the wrong type gives null rather than an exception, and a null resultClass
		// makes isInstance throw.
		Object result = createProxy(url, username, sessionId, Collections.emptyMap());
		if (resultClass.isInstance(result)) {
			return result;
		}
		return null;
	}

	public Object createProxy(URL url, String username, String sessionId, Map extraParams) throws UnsupportedProtocolException,
		ServiceException {

		return ServiceFactory.getInstance().createProxy(url.toString(), mPath, username, sessionId, extraParams,
			mNegotiationSerializationProtocol, mSupportedSerializationProtocols, mSupportedApplicationProtocols, true);
	}
}

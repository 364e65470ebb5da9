/*
 * Turns a server URL and service path into a proxy. It adds the user, session and extra entries as
 * query parameters and rebuilds the URL with a client-identity connection handler. It then
 * negotiates an application protocol and a serialization protocol, and asks the chosen
 * serialization client for the proxy. The protocol set a server supports is fetched through the
 * negotiation protocol's client only on the first call for a base URL. After that it is reused
 * from the map held by the single shared instance.
 */
package com.syrobex.lib.serialization.client;

import HttpUtilities.HttpConnectionHandler;
import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.net.SslContextManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.protocol.SerializationProtocol;
import com.syrobex.lib.serialization.protocol.negotiation.DefaultProtocolNegotiator;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiator;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates service proxies, negotiating the protocols with each server once and caching the negotiator per base URL.
 */
public class ServiceFactory {
	/**
	 * Keyed by the service URL without query parameters, and entries are never removed, so a
	 * server's protocol set is read once for the life of the shared instance.
	 */
	private final Map mProtocolNegotiators = new HashMap();
	private static final ServiceFactory mInstance = new ServiceFactory();

	private ServiceFactory() {
		//Nothing to do
	}

	public static ServiceFactory getInstance() {
		return mInstance;
	}

	public Object createProxy(String urlString, String servicePath, String username, String sessionId, Map extraParmas,
		SerializationProtocol negotiationSerializationProtocol, List supportedSerializationProtocols,
		List supportedApplicationProtocols, boolean dontInteractWithUser) throws ServiceException {

		UriBuilder uriBuilder = new UriBuilder(urlString, servicePath);
		// Taken before any parameter is added, so different users or sessions on the same service
		// share one negotiator.
		String baseUrl = uriBuilder.getUrl().toExternalForm();

		if (!StringCheck.isStringBlank(username)) {
			uriBuilder.addParameter("username", username);
		}
		if (!StringCheck.isStringBlank(sessionId)) {
			uriBuilder.addParameter("sessionId", sessionId);
		}
		if (extraParmas != null) {
			Iterator i = extraParmas.keySet().iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				// Entries with empty names are skipped, and String.valueOf turns a null value into
				// the text null.
				if (!StringCheck.isStringEmpty(name)) {
					uriBuilder.addParameter(name, String.valueOf(extraParmas.get(name)));
				}
			}
		}

		ProtocolNegotiator protocolNegotiator = null;
		URL url = null;
		try {
			// Rebuilding from protocol, host, port and file keeps the query string, because
			// getFile includes it, while attaching the client-identity handler.
			url = new URL(uriBuilder.getUrl().getProtocol(), uriBuilder.getUrl().getHost(), uriBuilder.getUrl().getPort(),
				uriBuilder.getUrl().getFile(), new HttpConnectionHandler(SslContextManager.getClientIdentitySocketFactory()));
		} catch (MalformedURLException e) {
			throw new ServiceException("An error occured building url with client identity connection handler.", e);

		}
		protocolNegotiator = getProtocolNegotiator(negotiationSerializationProtocol, baseUrl, url, dontInteractWithUser);

		// The application protocol has no fallback, so if no supported protocol matches the
		// server, proxy creation fails.
		ApplicationProtocol applicationProtocol = (ApplicationProtocol) protocolNegotiator.negotiate(supportedApplicationProtocols);
		if (applicationProtocol == null) {
			throw new UnsupportedProtocolException(supportedApplicationProtocols.toString());
		}
		SerializationProtocol serializationProtocol
			= (SerializationProtocol) protocolNegotiator.negotiate(supportedSerializationProtocols);
		// Unlike the application protocol, a failed serialization match falls back to the protocol
		// used for negotiation itself.
		if (serializationProtocol == null) {
			serializationProtocol = negotiationSerializationProtocol;
			DebugManager.getDefault().printTrace("Could not negotiate a serialization protocol, using "
				+ negotiationSerializationProtocol.getName());
		}

		SerializationClient client = serializationProtocol.getClient();
		return client.createProxy(applicationProtocol, url, dontInteractWithUser);
	}

	private ProtocolNegotiator getProtocolNegotiator(SerializationProtocol serializationProtocol, String baseUrl, URL url,
		boolean dontInteractWithUser) throws ServiceException {

		// On a miss, negotiation uses this call's full URL with its parameters, and later calls
		// for the same base URL reuse the result.
		ProtocolNegotiator protocolNegotiator = (ProtocolNegotiator) mProtocolNegotiators.get(baseUrl);
		if (protocolNegotiator == null) {
			DebugManager.getDefault().printTrace("Connecting to: " + baseUrl + " for the first time, finding the supported protocols.");
			protocolNegotiator
				= createProtocolNegotiator(serializationProtocol.getClient(), url, dontInteractWithUser);
			mProtocolNegotiators.put(baseUrl, protocolNegotiator);
		}

		return protocolNegotiator;
	}

	private static ProtocolNegotiator createProtocolNegotiator(SerializationClient protocolNegotiationClient, URL url,
		boolean dontInteractWithUser) throws ServiceException {

		ProtocolNegotiationProtocol1 protocol = ProtocolNegotiationProtocol1.getInstance();
		// The negotiation client asks the server for its protocol set, which
		// DefaultProtocolNegotiator then matches against the local lists.
		ProtocolProvider provider = (ProtocolProvider) protocolNegotiationClient.createProxy(protocol, url, dontInteractWithUser);
		Set supportedProtocols = provider.getProtocols();
		DebugManager.getDefault().printTrace("Protocols supported by server: ");
		Iterator it = supportedProtocols.iterator();
		while (it.hasNext()) {
			DebugManager.getDefault().printTrace("    " + it.next().toString());
		}
		return new DefaultProtocolNegotiator(supportedProtocols);
	}

}

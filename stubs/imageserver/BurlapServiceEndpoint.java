/*
 * Part of the image server's stand-in: a service path served through the program's own Burlap
 * server (BurlapSerializationProtocol1.getServer()): /RoamingProfiles/Services (the profiles of the
 * data folder, RoamingProfiles) and /TeachingFile/Services (its teaching files, TeachingFiles).
 * The request's syrobex-application-protocol header names the protocol: the protocol negotiation
 * is answered with the protocols served here, the others by the service made for the session's
 * user, holding the given lock; a session id that no login gave is refused.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrobex.lib.hessian.io.NullSerializationServerLogger;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.ProtocolUtils;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;
import com.syrobex.lib.serialization.server.SerializationServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class BurlapServiceEndpoint implements HttpHandler
{
	/** The protocols served, by name. */
	private final Map<String, Protocol> protocols = new LinkedHashMap<>();
	private final Users users;
	private final Object lock;
	private final Function<String, Object> service;

	/** Serves the protocols with the service made for the session's user. */
	BurlapServiceEndpoint(Users users, Object lock, Function<String, Object> service, Protocol... served)
	{
		this.users = users;
		this.lock = lock;
		this.service = service;
		protocols.put(ProtocolNegotiationProtocol1.getInstance().getName(), ProtocolNegotiationProtocol1.getInstance());
		for (Protocol protocol : served) {
			protocols.put(protocol.getName(), protocol);
		}
		protocols.put(BurlapSerializationProtocol1.getInstance().getName(), BurlapSerializationProtocol1.getInstance());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestHeaders().getFirst("syrobex-application-protocol");
		ApplicationProtocol protocol = null;
		for (Protocol served : protocols.values()) {
			if (served instanceof ApplicationProtocol && name != null && name.indexOf('.') > 0
					&& served.getMajorVersion().equals(ProtocolUtils.getMajorVersion(name))) {
				protocol = (ApplicationProtocol) served;
			}
		}
		if (protocol == null) {
			Exchanges.send(exchange, 404, "No protocol " + name + " at " + exchange.getRequestURI().getPath());
			return;
		}
		boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("content-encoding"));
		Map<String, String> parameters = Exchanges.parameters(exchange);
		SerializationServer server = BurlapSerializationProtocol1.getInstance().getServer();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream request = exchange.getRequestBody()) {
			Object service;
			if (protocol == ProtocolNegotiationProtocol1.getInstance()) {
				service = new Negotiation();
			} else {
				String user = users.sessionUser(parameters.get("sessionId"));
				if (user == null || !user.equals(parameters.get("username"))) {
					throw new AuthorizationException("No session " + parameters.get("sessionId") + " of " + parameters.get("username"));
				}
				service = this.service.apply(user);
			}
			synchronized (lock) {
				server.invokeMethod(protocol, service, request, reply, gzip, gzip, NullSerializationServerLogger.INSTANCE);
			}
		} catch (Throwable t) {
			reply.reset();
			server.writeFault(protocol, reply, t instanceof ServiceException ? (ServiceException) t : new ServiceException(t), gzip,
					NullSerializationServerLogger.INSTANCE);
		}
		if (gzip) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		Exchanges.send(exchange, 200, BurlapSerializationProtocol1.getInstance().getContentType(), reply.toByteArray());
	}

	/** The protocol negotiation's service: the names of the protocols served here. */
	private final class Negotiation implements ProtocolProvider
	{
		@Override
		public Set getProtocols()
		{
			return new java.util.LinkedHashSet<>(protocols.keySet());
		}

		@Override
		public boolean containsProtocol(String name)
		{
			return protocols.containsKey(name);
		}

		@Override
		public Protocol getProtocol(String name)
		{
			return protocols.get(name);
		}
	}
}

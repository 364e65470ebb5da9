/*
 * Part of the image server's stand-in: one service path of the program's serialized services.
 * The request's syrobex-application-protocol header names the protocol; the protocol negotiation
 * is answered by ProtocolListService, every other registered protocol by a service made for the
 * user of the request's "username" parameter. The call runs through the program's own server
 * (HessianSerializationProtocol1.getServer()), holding the given lock.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrobex.lib.hessian.io.NullSerializationServerLogger;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.protocol.ProtocolUtils;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.server.SerializationServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

final class SerializedServiceEndpoint implements HttpHandler
{
	private final Object lock;
	/** The protocols by major version, each with the maker of its service for a user name. */
	private final Map<String, ApplicationProtocol> protocols = new LinkedHashMap<>();
	private final Map<String, Function<String, Object>> services = new LinkedHashMap<>();

	SerializedServiceEndpoint(Object lock)
	{
		this.lock = lock;
		add(ProtocolNegotiationProtocol1.getInstance(), user -> new ProtocolListService(protocols.values()));
	}

	SerializedServiceEndpoint add(ApplicationProtocol protocol, Function<String, Object> service)
	{
		protocols.put(protocol.getMajorVersion(), protocol);
		services.put(protocol.getMajorVersion(), service);
		return this;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestHeaders().getFirst("syrobex-application-protocol");
		String major = name == null || name.indexOf('.') < 0 ? null : ProtocolUtils.getMajorVersion(name);
		if (!protocols.containsKey(major)) {
			Exchanges.send(exchange, 404, "No protocol " + name + " at " + exchange.getRequestURI().getPath());
			return;
		}
		ApplicationProtocol protocol = protocols.get(major);
		boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("content-encoding"));
		String user = Exchanges.parameters(exchange).get("username");
		SerializationServer server = HessianSerializationProtocol1.getInstance().getServer();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream request = exchange.getRequestBody()) {
			synchronized (lock) {
				server.invokeMethod(protocol, services.get(major).apply(user), request, reply, gzip, gzip,
						NullSerializationServerLogger.INSTANCE);
			}
		} catch (Throwable t) {
			reply.reset();
			server.writeFault(protocol, reply, new ServiceException(t), gzip, NullSerializationServerLogger.INSTANCE);
		}
		if (gzip) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		Exchanges.send(exchange, 200, HessianSerializationProtocol1.getInstance().getContentType(), reply.toByteArray());
	}
}

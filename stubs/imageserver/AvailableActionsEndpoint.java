/*
 * Part of the image server's stand-in: GET /XmlDataServlet/availableActions answers the names of
 * the XML data servlet's actions, one a line (the viewer asks whether it may upload log files).
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class AvailableActionsEndpoint implements HttpHandler
{
	private final Map<String, XmlDataServlet.Action> actions;

	AvailableActionsEndpoint(Map<String, XmlDataServlet.Action> actions)
	{
		this.actions = actions;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Exchanges.send(exchange, 200, String.join("\n", actions.keySet()));
	}
}

/*
 * Part of the image server's stand-in: /XmlDataServlet/XmlDataServlet.Execute. A GET (the login
 * window's bookmark probe) answers its status only; a POST runs the action its "action" parameter
 * names. Each action is its own class, registered in ImageServer.start.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class XmlDataServlet implements HttpHandler
{
	/** One action of the servlet: answers the request whose parameters are given. */
	interface Action
	{
		void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException;
	}

	private final Map<String, Action> actions;

	XmlDataServlet(Map<String, Action> actions)
	{
		this.actions = actions;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (!"POST".equals(exchange.getRequestMethod())) {
			Exchanges.send(exchange, 200, "");
			return;
		}
		Map<String, String> parameters = Exchanges.parameters(exchange);
		String name = parameters.get("action");
		Action action = name == null ? null : actions.get(name);
		if (action == null) {
			// The servlet answers 200 with an error line (ERROR|code|details) to a missing or
			// unknown action; the clients read a 200 without their data as a refusal.
			Exchanges.send(exchange, 200, "ERROR|INVALID_ACTION|No action " + name);
			return;
		}
		action.answer(exchange, parameters);
	}
}

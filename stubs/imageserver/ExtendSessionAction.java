/*
 * Part of the image server's stand-in: the XML data servlet's extendSession action. It answers OK
 * for a session that a login gave, else the servlet's error line.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class ExtendSessionAction implements XmlDataServlet.Action
{
	private final Users users;

	ExtendSessionAction(Users users)
	{
		this.users = users;
	}

	@Override
	public void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException
	{
		String username = parameters.get("username");
		boolean known = username != null && username.equals(users.sessionUser(parameters.get("SID")));
		Exchanges.send(exchange, 200, known ? "OK" : "ERROR|INVALID_SESSION|No session " + parameters.get("SID"));
	}
}

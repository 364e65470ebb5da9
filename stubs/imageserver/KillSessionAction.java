/*
 * Part of the image server's stand-in: the XML data servlet's killSession action (a locked
 * viewer's session). The session id is forgotten and the answer is OK.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class KillSessionAction implements XmlDataServlet.Action
{
	private final Users users;

	KillSessionAction(Users users)
	{
		this.users = users;
	}

	@Override
	public void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException
	{
		users.endSession(parameters.get("SID"));
		Exchanges.send(exchange, 200, "OK");
	}
}

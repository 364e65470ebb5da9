/*
 * Part of the image server's stand-in: the XML data servlet's uploadLogFiles action. The body of
 * the request (the viewer's log files as a zip) is stored in the data folder's logs/ folder as
 * USER-TIME.zip; the answer is 201 with the stored name, or 403 for a session no login gave.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

final class UploadLogFilesAction implements XmlDataServlet.Action
{
	private final File folder;
	private final Users users;

	UploadLogFilesAction(File dataFolder, Users users)
	{
		this.folder = new File(dataFolder, "logs");
		this.users = users;
	}

	@Override
	public void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException
	{
		String username = parameters.get("username");
		if (username == null || !username.equals(users.sessionUser(parameters.get("SID")))) {
			Exchanges.send(exchange, 403, "Not logged in");
			return;
		}
		folder.mkdirs();
		File file = new File(folder, new File(username).getName() + "-" + System.currentTimeMillis() + ".zip");
		try (InputStream body = exchange.getRequestBody()) {
			Files.copy(body, file.toPath());
		}
		Exchanges.send(exchange, 201, "Log files stored on the server as " + file.getName());
	}
}

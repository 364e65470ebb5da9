/*
 * Part of the image server's stand-in: GET /cgi-bin/readControlfile.cgi?control_file=NAME answers
 * the file NAME of the data folder's control/ folder, or 404.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ControlFileEndpoint implements HttpHandler
{
	private final File folder;

	ControlFileEndpoint(File dataFolder)
	{
		this.folder = new File(dataFolder, "control");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String name = Exchanges.parameters(exchange).get("control_file");
		File file = name == null ? null : new File(folder, new File(name).getName());
		if (file == null || !file.isFile()) {
			Exchanges.send(exchange, 404, "No control file " + name);
			return;
		}
		Exchanges.send(exchange, 200, "text/plain", Files.readAllBytes(file.toPath()));
	}
}

/*
 * Part of the image server's stand-in: the series mover servlet (its path is the control file's
 * [PATIENT_SEARCH] SERIES_MOVER_SERVLET). POST with action=getSeriesLocation and seriesUid (UIDs
 * joined by "|") answers a line a series: OK|<uid>|<host>|false for a series of the data folder's
 * studies (Studies), online on this server (its address when returnIpAddress=true, else its name),
 * NA|<uid> for any other. Another action gets an error line.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SeriesMoverEndpoint implements HttpHandler
{
	private final File dataFolder;

	SeriesMoverEndpoint(File dataFolder)
	{
		this.dataFolder = dataFolder;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = Exchanges.parameters(exchange);
		String action = parameters.get("action");
		if (!"getSeriesLocation".equals(action)) {
			Exchanges.send(exchange, 200, "ERROR|No action " + action);
			return;
		}
		Set<String> known = new HashSet<>();
		for (Studies.Study study : Studies.read(dataFolder)) {
			known.addAll(study.series.keySet());
		}
		InetAddress server = exchange.getLocalAddress().getAddress();
		String host = "true".equals(parameters.get("returnIpAddress")) ? server.getHostAddress() : server.getHostName();
		StringBuilder answer = new StringBuilder();
		for (String uid : parameters.getOrDefault("seriesUid", "").split("\\|")) {
			answer.append(known.contains(uid) ? "OK|" + uid + "|" + host + "|false" : "NA|" + uid).append('\n');
		}
		Exchanges.send(exchange, 200, answer.toString());
	}
}

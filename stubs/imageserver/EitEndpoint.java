/*
 * Part of the image server's stand-in: the emergency impressions servlet, /Eit/Eit.Execute
 * (EmergencyImpressionsClient). Its "set" action keeps the impression (the "text" of a user of
 * users.properties) with the report of the accession, in the data folder's
 * reports/ACCESSION.properties, whose "impression" the report viewer shows (getRisData): after
 * the impressions already there, as the viewer shows a submitted one (escaped, a line a <br>,
 * after an <hr>). It answers "OK", or an error line for an unknown user or an accession without
 * a report.
 */
package imageserver;

import StringUtilities.StringEscape;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

final class EitEndpoint implements HttpHandler
{
	private final File dataFolder;
	private final Users users;

	EitEndpoint(File dataFolder, Users users)
	{
		this.dataFolder = dataFolder;
		this.users = users;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = Exchanges.parameters(exchange);
		String accession = parameters.getOrDefault("accession", "");
		File file = new File(new File(dataFolder, "reports"), new File(accession + ".properties").getName());
		if (!"set".equals(parameters.get("action"))) {
			Exchanges.send(exchange, 200, "ERROR No action " + parameters.get("action"));
		} else if (!users.exists(parameters.get("username"))) {
			Exchanges.send(exchange, 200, "ERROR No user " + parameters.get("username"));
		} else if (accession.isEmpty() || !file.isFile()) {
			Exchanges.send(exchange, 200, "ERROR No report of " + accession);
		} else {
			synchronized (EitEndpoint.class) {
				Properties report = new Properties();
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					report.load(reader);
				}
				String text = StringEscape.escapeHtml(parameters.getOrDefault("text", "").replace("\r", "")).replaceAll("\n", "<br>");
				String impression = report.getProperty("impression", "").trim();
				report.setProperty("impression", impression.isEmpty() ? text : impression + "<hr>" + text);
				try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
					report.store(writer, "The report of " + accession + " (an impression added by " + parameters.get("username") + ")");
				}
			}
			Exchanges.send(exchange, 200, "OK");
		}
	}
}

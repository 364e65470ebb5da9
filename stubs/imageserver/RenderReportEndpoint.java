/*
 * Part of the image server's stand-in: the report distribution's /ReportDistribution/RenderReport
 * (RemoteReportExporter). It renders the report of the order with the AccessionId, as a PDF
 * (iText): the worklist order's report of orders.yaml, or else the report of the data folder's
 * reports/ACCESSION.properties, its lines as the report's line breaks give them, its markup left
 * out; IncludeImpressions and IncludeClinicalHistory add the order's impressions and history. A
 * session that no login gave to the UserName answers 401, an accession without a report 510.
 */
package imageserver;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class RenderReportEndpoint implements HttpHandler
{
	private final File dataFolder;
	private final Orders orders;
	private final Users users;

	RenderReportEndpoint(File dataFolder, Orders orders, Users users)
	{
		this.dataFolder = dataFolder;
		this.orders = orders;
		this.users = users;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = Exchanges.parameters(exchange);
		String username = parameters.get("UserName");
		String accession = parameters.get("AccessionId");
		if (username == null || accession == null) {
			Exchanges.send(exchange, 400, "UserName and AccessionId are required");
			return;
		}
		if (!username.equals(users.sessionUser(parameters.get("SID")))) {
			Exchanges.send(exchange, 401, "No session " + parameters.get("SID") + " of " + username);
			return;
		}
		List<String> report = new ArrayList<>();
		List<String> impressions = new ArrayList<>();
		String history = null;
		synchronized (orders) {
			for (WorklistOrder order : orders.getOrders()) {
				WorklistReport held = (WorklistReport) order.getProperty(WorklistOrder.Report);
				if (order.getAccessionNumber().equals(accession) && held != null) {
					report.add(held.getReportText());
					List<?> list = (List<?>) order.getProperty(WorklistOrder.ImpressionList);
					for (Object impression : list == null ? List.of() : list) {
						impressions.add((String) ((WorklistImpression) impression).getProperty(WorklistImpression.ImpressionText));
					}
				}
			}
		}
		File file = new File(new File(dataFolder, "reports"), new File(accession + ".properties").getName());
		if (report.isEmpty() && file.isFile()) {
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
			report.add(properties.getProperty("report", "").replace("\n", "<br/>"));
			impressions.add(properties.getProperty("impression", ""));
			history = properties.getProperty("history");
		}
		if (report.isEmpty()) {
			Exchanges.send(exchange, 510, "No report of " + accession);
			return;
		}
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, pdf);
			document.open();
			document.add(new Paragraph("Report " + accession));
			if (Boolean.parseBoolean(parameters.get("IncludeClinicalHistory")) && history != null) {
				add(document, "History: " + history);
			}
			for (String text : report) {
				add(document, text);
			}
			for (String impression : Boolean.parseBoolean(parameters.get("IncludeImpressions")) ? impressions : List.<String>of()) {
				add(document, "Impression: " + impression);
			}
			document.close();
		} catch (DocumentException e) {
			throw new IOException(e);
		}
		Exchanges.send(exchange, 200, "application/pdf", pdf.toByteArray());
	}

	/** A paragraph for each line of the text, whose line breaks are br elements (or <br>, <hr>). */
	private static void add(Document document, String text) throws DocumentException
	{
		for (String line : text.split("(?i)<br\\s*/?>|<hr\\s*/?>")) {
			String plain = line.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&amp;", "&");
			document.add(new Paragraph(plain.isEmpty() ? " " : plain));
		}
	}
}

/*
 * Part of the image server's stand-in: the XML data servlet's getRisData action, the report
 * viewer's data (RisDataClient). It answers the GartaTro ReportViewer document of the patient
 * whose ID is given: an order header for each study of the data folder's dicom/ folder of that
 * patient, and an order for each of them whose report the data folder holds, in
 * reports/ACCESSION.properties (its keys: status, reportingMd, history, impression, report). A
 * session id that no login gave answers an ERROR status.
 */
package imageserver;

import XmlSchema.ReportViewerSchema;

import com.sun.net.httpserver.HttpExchange;

import org.dcm4che2.data.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class GetRisDataAction implements XmlDataServlet.Action
{
	private final File dataFolder;
	private final Users users;

	GetRisDataAction(File dataFolder, Users users)
	{
		this.dataFolder = dataFolder;
		this.users = users;
	}

	@Override
	public void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException
	{
		String patientId = parameters.getOrDefault("patientId", "");
		String username = parameters.get("username");
		boolean known = username != null && username.equals(users.sessionUser(parameters.get("SID")));
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = add(document, "ReportViewer");
			root.setAttribute("schemaVersionMajor", String.valueOf(ReportViewerSchema.SCHEMA_VERSION_MAJOR));
			root.setAttribute("schemaVersionMinor", String.valueOf(ReportViewerSchema.SCHEMA_VERSION_MINOR));
			Element status = add(root, "Status");
			add(status, "statusCode").setTextContent(known ? "OK" : "ERROR");
			if (!known) {
				add(status, "errorCode").setTextContent("FAILED_AUTHENTICATION_SID");
			}
			add(status, "details").setTextContent(known ? "" : "No session " + parameters.get("SID"));
			Element header = add(root, "ReportViewerHeader");
			Element patient = add(header, "Patient");
			patient.setAttribute("id", patientId);
			Element name = add(patient, "name");
			Element sex = add(patient, "sex");
			Element birthDate = add(patient, "birthDate");
			Element headers = add(header, "OrderHeaderList");
			headers.setAttribute("studyDateLabel", "Study Date");
			Element orders = add(root, "OrderList");
			int headerCount = 0;
			int orderCount = 0;
			for (Studies.Study study : known ? Studies.read(dataFolder) : Collections.<Studies.Study>emptyList()) {
				if (!patientId.equals(study.get(Tag.PatientID))) {
					continue;
				}
				name.setTextContent(study.get(Tag.PatientName));
				sex.setTextContent(study.get(Tag.PatientSex));
				birthDate.setTextContent(date(study.get(Tag.PatientBirthDate)));
				Properties report = report(study.get(Tag.AccessionNumber));
				Element orderHeader = add(headers, "OrderHeader");
				keys(orderHeader, study);
				String date = date(study.get(Tag.StudyDate));
				add(orderHeader, "studyDate").setTextContent(date);
				add(orderHeader, "description").setTextContent(study.get(Tag.StudyDescription));
				add(orderHeader, "referringPhysician").setTextContent(study.get(Tag.ReferringPhysicianName));
				add(orderHeader, "modality").setTextContent(study.get(Tag.Modality));
				add(orderHeader, "status").setTextContent(report == null ? "" : report.getProperty("status", ""));
				add(orderHeader, "reportingMd").setTextContent(report == null ? "" : report.getProperty("reportingMd", ""));
				headerCount++;
				if (report != null) {
					Element order = add(orders, "Order");
					keys(order, study);
					add(order, "report").setTextContent(report.getProperty("report", "").replace("\n", "<br/>"));
					add(order, "history").setTextContent(report.getProperty("history", ""));
					add(order, "impression").setTextContent(report.getProperty("impression", ""));
					orderCount++;
				}
			}
			headers.setAttribute("numberOfOrderHeaders", String.valueOf(headerCount));
			orders.setAttribute("numberOfOrders", String.valueOf(orderCount));
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
			exchange.getResponseHeaders().set("Syrobex-Schema-Version-Major", String.valueOf(ReportViewerSchema.SCHEMA_VERSION_MAJOR));
			exchange.getResponseHeaders().set("Syrobex-Schema-Version-Minor", String.valueOf(ReportViewerSchema.SCHEMA_VERSION_MINOR));
			Exchanges.send(exchange, 200, "text/xml", xml.toByteArray());
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	private static Element add(Node parent, String name)
	{
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return (Element) parent.appendChild(document.createElement(name));
	}

	/** The keys of an order or its header: the study's UID and its accession number. */
	private static void keys(Element element, Studies.Study study)
	{
		element.setAttribute("pacsKey", study.get(Tag.StudyInstanceUID));
		element.setAttribute("accession", study.get(Tag.AccessionNumber));
		element.setAttribute("requestedProcedureId", study.get(Tag.AccessionNumber));
	}

	/** The report of the study with the accession number, or null when the data folder has none. */
	private Properties report(String accession) throws IOException
	{
		File file = new File(new File(dataFolder, "reports"), new File(accession + ".properties").getName());
		if (accession.isEmpty() || !file.isFile()) {
			return null;
		}
		Properties report = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			report.load(reader);
		}
		return report;
	}

	/** The DICOM date (yyyyMMdd) as an XML date, or the date as it is when it is no DICOM date. */
	private static String date(String dicomDate)
	{
		return dicomDate.matches("\\d{8}") ? dicomDate.substring(0, 4) + "-" + dicomDate.substring(4, 6) + "-" + dicomDate.substring(6) : dicomDate;
	}
}

/*
 * Part of the image server's stand-in: POST /InteleBrowser/InteleBrowser.Search, the applet
 * search. It answers the studies of the data folder (Studies) that match the search form's
 * fields: sfN with comparatorN (EQUALS, BEGINS or CONTAINS) for N = 0 patient ID, 1 patient name
 * (its parts joined by commas), 2 accession number, 3 referring physician, 4 study description;
 * ModalityXX=1 for each modality wanted, XX a name of the control file's [MODALITY_QUERY] section,
 * which stands for the modality codes of its value (a group's, joined by "\"), or else a code;
 * FromStr and ToStr for the study date. With Action=relatedSeriesSearch it answers the studies
 * that hold one of the series of seriesUids (joined by "|"). The answer is a line of study keys
 * and one of series keys, then each study's row followed by its series' rows, fields joined by
 * "|" and escaped as the client unescapes them; no study gives the line "-1|No studies matching
 * your criteria were found.". A restricted study (StudyAccess) is answered only to a user (the
 * UserName parameter) granted its patient; when only such studies match, the line is "-1|" and
 * the client's restricted-access text.
 */
package imageserver;

import MelvaVo.SearchFailureReason;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class SearchEndpoint implements HttpHandler
{
	private static final String CONTENT_TYPE = "application/x-ims-search-results";
	private static final String STUDY_KEYS = "PatID|StuInsUID|Ser%|PName|AccNum|StuDate|Mod|StuDes|DateOfBirth";
	private static final String SERIES_KEYS = "SerInsUID|PName|PatID|SerDate|Mod|SerNum|Image%|SerDes";
	/** The attribute of each search form field, by its number. */
	private static final int[] FIELDS = {Tag.PatientID, Tag.PatientName, Tag.AccessionNumber, Tag.ReferringPhysicianName,
			Tag.StudyDescription};

	private final File dataFolder;
	private final StudyAccess access;

	SearchEndpoint(File dataFolder, StudyAccess access)
	{
		this.dataFolder = dataFolder;
		this.access = access;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = Exchanges.parameters(exchange);
		StringBuilder answer = new StringBuilder(STUDY_KEYS).append('\n').append(SERIES_KEYS).append('\n');
		int found = 0;
		int restricted = 0;
		Map<String, String> names = modalityNames();
		for (Studies.Study study : Studies.read(dataFolder)) {
			if (matches(study, parameters, names)) {
				if (!access.isVisible(study, parameters.get("UserName"))) {
					restricted++;
					continue;
				}
				append(answer, study);
				found++;
			}
		}
		if (found == 0) {
			answer = new StringBuilder(restricted > 0 ? "-1|" + SearchFailureReason.RESTRICTED_ACCESS.getDescription() + "\n"
					: "-1|No studies matching your criteria were found.\n");
		}
		Exchanges.send(exchange, 200, CONTENT_TYPE, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The control file's [MODALITY_QUERY] section: each name that a search may post, with its
	 * modality codes joined by "\".
	 */
	private Map<String, String> modalityNames() throws IOException
	{
		File file = new File(dataFolder, "control/MelvaVo.cfg");
		if (!file.isFile()) {
			return Map.of();
		}
		ControlFile control = new ControlFile(file.getPath());
		try {
			control.Read();
		} catch (ControlFileException e) {
			throw new IOException("Cannot read " + file, e);
		}
		Map<String, String> section = control.GetSection("MODALITY_QUERY");
		return section == null ? Map.of() : section;
	}

	private static boolean matches(Studies.Study study, Map<String, String> parameters, Map<String, String> names)
	{
		if ("relatedSeriesSearch".equals(parameters.get("Action"))) {
			String uids = parameters.get("seriesUids");
			return uids != null && Arrays.stream(uids.split("\\|")).anyMatch(study.series::containsKey);
		}
		for (int i = 0; i < FIELDS.length; i++) {
			String value = parameters.get("sf" + i);
			if (value != null && !value.isBlank()
					&& !matches(study.get(FIELDS[i]), parameters.getOrDefault("comparator" + i, "BEGINS"), value, i == 1)) {
				return false;
			}
		}
		Set<String> modalities = new TreeSet<>();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (parameter.getKey().startsWith("Modality") && parameter.getKey().length() > 8 && "1".equals(parameter.getValue())) {
				String name = parameter.getKey().substring(8);
				modalities.addAll(Arrays.asList(names.getOrDefault(name, name).split("\\\\")));
			}
		}
		if (!modalities.isEmpty() && modalities(study).stream().noneMatch(modalities::contains)) {
			return false;
		}
		String date = study.get(Tag.StudyDate);
		String from = parameters.get("FromStr");
		String to = parameters.get("ToStr");
		return (from == null || from.isEmpty() || date.compareTo(from) >= 0) && (to == null || to.isEmpty() || date.compareTo(to) <= 0);
	}

	/**
	 * EQUALS: the value, or one of the values joined by "/" or "\"; BEGINS and CONTAINS: the value
	 * (or its parts joined by commas, in that order) at the start of or anywhere in the attribute;
	 * all ignoring case.
	 */
	private static boolean matches(String attribute, String comparator, String value, boolean commaParts)
	{
		String text = attribute.toUpperCase(Locale.ROOT);
		if ("EQUALS".equals(comparator)) {
			return Arrays.stream(value.split("[/\\\\]")).anyMatch(text::equalsIgnoreCase);
		}
		List<String> parts = commaParts ? Arrays.asList(value.split(",")) : Arrays.asList(value);
		int at = 0;
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i).trim().toUpperCase(Locale.ROOT);
			int index = text.indexOf(part, at);
			if (index < 0 || (i == 0 && "BEGINS".equals(comparator) && index != 0)) {
				return false;
			}
			at = index + part.length();
		}
		return true;
	}

	private static Set<String> modalities(Studies.Study study)
	{
		Set<String> modalities = new TreeSet<>();
		for (Studies.Series series : study.series.values()) {
			modalities.add(text(series.attributes, Tag.Modality));
		}
		return modalities;
	}

	private static void append(StringBuilder answer, Studies.Study study)
	{
		DicomObject attributes = study.attributes;
		answer.append(row(text(attributes, Tag.PatientID), text(attributes, Tag.StudyInstanceUID), String.valueOf(study.series.size()),
				text(attributes, Tag.PatientName), text(attributes, Tag.AccessionNumber),
				dateTime(attributes, Tag.StudyDate, Tag.StudyTime), String.join("\\", modalities(study)),
				text(attributes, Tag.StudyDescription), text(attributes, Tag.PatientBirthDate)));
		for (Map.Entry<String, Studies.Series> entry : study.series.entrySet()) {
			DicomObject series = entry.getValue().attributes;
			answer.append(row(entry.getKey(), text(series, Tag.PatientName), text(series, Tag.PatientID),
					dateTime(series, Tag.SeriesDate, Tag.SeriesTime), text(series, Tag.Modality), text(series, Tag.SeriesNumber),
					String.valueOf(entry.getValue().images), text(series, Tag.SeriesDescription)));
		}
	}

	private static String text(DicomObject attributes, int tag)
	{
		String value = attributes.getString(tag);
		return value == null ? "" : value.trim();
	}

	/** "yyyy/MM/dd HH:mm" of a DICOM date and time; empty without a date. */
	private static String dateTime(DicomObject attributes, int dateTag, int timeTag)
	{
		String date = text(attributes, dateTag);
		String time = text(attributes, timeTag) + "0000";
		if (date.length() < 8) {
			return "";
		}
		return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + " " + time.substring(0, 2) + ":"
				+ time.substring(2, 4);
	}

	/**
	 * The fields joined by "|", each escaped as the client unescapes it; an empty field is a blank,
	 * since the client skips empty ones.
	 */
	private static String row(String... fields)
	{
		StringBuilder row = new StringBuilder();
		for (String field : fields) {
			if (row.length() > 0) {
				row.append('|');
			}
			row.append(field.isEmpty() ? " " : field.replace("\\", "\\E\\").replace("|", "\\F\\").replace("^", "\\S\\")
					.replace("&", "\\T\\").replace("~", "\\R\\"));
		}
		return row.append('\n').toString();
	}
}

/*
 * Reads report export settings from the ReportViewerExport section of a control file into a new
 * ExportConfiguration. These cover margins, header flags and title, two columns of header fields
 * with their labels, an exporter id and a prominent field. Each value goes through a helper that
 * logs a warning and substitutes a default when the key is missing or invalid. A null file returns
 * the configuration untouched. A ControlFileException ends reading early and keeps whatever
 * setters already ran. The reader holds no state behind its single shared instance.
 */
package MelvaVo;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Export.HeaderColumnType;
import DrariNix.Export.HeaderFieldType;
import DrariNix.Export.InvalidHeaderFieldTypeException;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class that handles the reading of all Export Configuration settings
 * from the viewer Control File.
 *
 */
public class ReportExportConfigReader {
	private static final String LEFT_MARGIN_KEY = "leftMargin";
	private static final String RIGHT_MARGIN_KEY = "rightMargin";
	private static final String TOP_MARGIN_KEY = "topMargin";
	private static final String BOTTOM_MARGIN_KEY = "bottomMargin";
	private static final String FOOTER_MARGIN_KEY = "footerMargin";

	private static final String INCLUDE_LOGO_KEY = "includeLogo";
	private static final String INCLUDE_HEADER_KEY = "includeHeader";
	private static final String REPEAT_HEADER_KEY = "repeatHeader";
	private static final String REPORT_TITLE_KEY = "reportTitle";
	private static final String INCLUDE_HEADER_SEPARATOR_KEY = "includeHeaderSeparator";
	private static final String PROMINENT_FIELD_KEY = "prominentField";

	private static final String COLUMN1_LABEL_LIST_KEY = "column1LabelList";
	private static final String COLUMN2_LABEL_LIST_KEY = "column2LabelList";

	private static final String COLUMN1_FIELD_LIST_KEY = "column1FieldList";
	private static final String COLUMN2_FIELD_LIST_KEY = "column2FieldList";

	private static final String EXPORTER_ID_KEY = "exporterId";

	private static final ReportExportConfigReader INSTANCE = new ReportExportConfigReader();

	private static final String SECTION_NAME = "ReportViewerExport";

	private ReportExportConfigReader() {
		// Defeat instantiation.
	}

	public static ReportExportConfigReader getInstance() {
		return INSTANCE;
	}

	public ExportConfiguration readConfiguration(ControlFile ctrlFile) {
		ExportConfiguration config = new ExportConfiguration();
		if (ctrlFile == null) {
			return config;
		}

		try {
			// Throws ControlFileException when the section is absent, so none of the settings
			// below are applied and the configuration keeps its own defaults.
			ctrlFile.requireSection(SECTION_NAME);

			// Margins.
			config.setLeftMargin(getFloat(ctrlFile, LEFT_MARGIN_KEY, 0.5f));
			config.setRightMargin(getFloat(ctrlFile, RIGHT_MARGIN_KEY, 0.25f));
			config.setTopMargin(getFloat(ctrlFile, TOP_MARGIN_KEY, 0.5f));
			config.setBottomMargin(getFloat(ctrlFile, BOTTOM_MARGIN_KEY, 0.5f));
			config.setFooterMargin(getFloat(ctrlFile, FOOTER_MARGIN_KEY, 0.25f));

			// Header
			config.setIncludeLogo(getBoolean(ctrlFile, INCLUDE_LOGO_KEY, true));
			config.setIncludeHeader(getBoolean(ctrlFile, INCLUDE_HEADER_KEY, true));
			config.setIncludeLineSeparator(getBoolean(ctrlFile, INCLUDE_HEADER_SEPARATOR_KEY, false));
			config.setRepeatHeader(getBoolean(ctrlFile, REPEAT_HEADER_KEY, true));
			config.setReportTitle(getString(ctrlFile, REPORT_TITLE_KEY, ""));

			// Header Fields.
			String col1fieldsString = ctrlFile.GetStringValue(SECTION_NAME, COLUMN1_FIELD_LIST_KEY);
			List col1FieldList = parseColumn1Fields(col1fieldsString);
			config.setHeaderFields(col1FieldList, HeaderColumnType.FIRST_COLUMN);

			String col2fieldsString = ctrlFile.GetStringValue(SECTION_NAME, COLUMN2_FIELD_LIST_KEY);

			List col2FieldList = parseColumn2Fields(col2fieldsString);
			config.setHeaderFields(col2FieldList, HeaderColumnType.SECOND_COLUMN);

			// Header Labels.
			String col1LabelsString = getString(ctrlFile, COLUMN1_LABEL_LIST_KEY, "");
			config.setHeaderFieldLabels(parseLabels(col1LabelsString, col1FieldList));

			String col2LabelsString = getString(ctrlFile, COLUMN2_LABEL_LIST_KEY, "");
			config.setHeaderFieldLabels(parseLabels(col2LabelsString, col2FieldList));

			// Misc Settings
			String exporterId = getString(ctrlFile, EXPORTER_ID_KEY, "LocalExporter");
			config.setExporterId(exporterId);

			// The null default means the prominent field is set only when the key has a non-blank
			// value. An unknown name falls back to the configuration's default.
			String prominentFieldString = getString(ctrlFile, PROMINENT_FIELD_KEY, null);
			if (prominentFieldString != null) {

				HeaderFieldType prominentField = parseHeaderFieldType(prominentFieldString);
				if (prominentField == null) {
					Log.warning("Using default prominent field since ["+prominentFieldString+"] does not exist.");
					prominentField = ExportConfiguration.DEFAULT_PROMINENT_FIELD;
				}

				config.setProminentHeaderField(prominentField);
			}

			return config;
		} catch (ControlFileException e) {
			String msg = "Unable to find section [" + SECTION_NAME + "]. "
					+ "Using default values for exported reports.";
			Log.warning(msg);
			msg = "Error details: " + e.toString();
			Log.debug(msg);
			return config;
		}
	}

	/**
	 * An absent list gives the fixed-size default column 1 fields from ExportConfiguration.
	 */
	private List parseColumn1Fields(String column1List) {
		if (column1List == null) {
			Log.warning("[" + COLUMN1_FIELD_LIST_KEY + "] not defined in ["
					+ SECTION_NAME + "] section."
					+ "Using using default fields for column 1.");

			List<HeaderFieldType> col1FieldList = Arrays
					.asList(ExportConfiguration.DEFAULT_COLUMN_1_FIELDS);
			return col1FieldList;

		}

		return parseFieldList(column1List);
	}

	private List parseColumn2Fields(String column2List) {
		if (column2List == null) {
			Log.warning("[" + COLUMN2_FIELD_LIST_KEY + "] not defined in ["
					+ SECTION_NAME + "] section."
					+ "Using using default fields for column 2");

			List<HeaderFieldType> col2FieldList = Arrays
					.asList(ExportConfiguration.DEFAULT_COLUMN_2_FIELDS);
			return col2FieldList;

		}

		return parseFieldList(column2List);
	}

	/**
	 * Splits on '|', trims each name and drops names that do not resolve, so "A| bogus |B" gives
	 * [A, B] when bogus is unknown. An empty string gives an immutable empty list.
	 */
	private List parseFieldList(String fieldList) {
		List<HeaderFieldType> fieldTypes;
		fieldTypes = new ArrayList<HeaderFieldType>();

		String[] fields = fieldList.split("\\|");

		if (fields.length == 1 && fields[0].length() == 0)
			return Collections.EMPTY_LIST;

		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].trim();
			HeaderFieldType type = parseHeaderFieldType(fieldName);
			if (type != null) {
				fieldTypes.add(type);
			}
		}

		return fieldTypes;

	}

	/**
	 * The i-th non-blank label goes to the i-th field; blank labels keep their slot and extra
	 * labels are ignored. With fields [A, B] and " |Name|X", the result is {B=Name}. Because
	 * parseFieldList drops unknown names, labels pair with the fields that remain, not with their
	 * configured positions.
	 */
	private Map parseLabels(String labelString, List fields) {
		Map labels = new HashMap();
		String[] splitLabels = labelString.split("\\|");

		for (int i = 0; i < splitLabels.length; i++) {
			String label = splitLabels[i].trim();
			if (label.equals(""))
				continue;

			if (i >= fields.size())
				continue;

			labels.put(fields.get(i), label);

		}

		return labels;

	}

	/**
	 * Returns null for a null or unrecognised name, logging a warning for the latter, so callers
	 * can skip the field or use a default.
	 */
	private static HeaderFieldType parseHeaderFieldType(String typeStr) {

		if (typeStr == null)
			return null;

		try {
			return HeaderFieldType.getInstance(typeStr);
		} catch (InvalidHeaderFieldTypeException e) {
			String msg = "Error parsing report export configuration: ignoring [" + typeStr + "] header field";
			Log.warning(msg);
			return null;

		}
	}

	/**
	 * The value is read as a double and narrowed to float.
	 */
	private float getFloat(ControlFile ctrlFile, String key, float defaultValue) {
		float value;
		try {
			value = (float)ctrlFile.requireDouble(SECTION_NAME, key);
		} catch (ControlFileException e) {
			String msg = "Missing or invalid float value found for key " + key
					+ " in [" + SECTION_NAME + "]"
					+ " (using default value: " + defaultValue + ")";
			Log.warning(msg);
			value = defaultValue;
		}

		return value;
	}

	private boolean getBoolean(ControlFile ctrlFile, String key, boolean defaultValue) {
		boolean value;
		try {
			value = ctrlFile.requireBoolean(SECTION_NAME, key);
		} catch (ControlFileException e) {
			String msg = "Missing or invalid boolean value found for key " + key
					+ " in [" + SECTION_NAME + "]"
					+ " (using default value: " + defaultValue + ")";
			Log.warning(msg);
			value = defaultValue;
		}

		return value;
	}

	/**
	 * A value that StringCheck reports as blank yields the default, which may itself be null, as
	 * in the prominent field lookup.
	 */
	private String getString(ControlFile ctrlFile, String key, String defaultValue) {
		String value  = ctrlFile.GetStringValue(SECTION_NAME, key);
		if(StringCheck.isStringBlank(value)){
			return defaultValue;
		}
		return value;
	}
}

/*
 * Reads patient-search settings from a control file once, in the constructor, and then serves them
 * through getters; there are no setters. The constructor calls the loaders one after another. Each
 * loader logs a warning and falls back to a default when a key is missing or empty. The search
 * configuration is an anonymous SearchConfiguration subclass. It supplies this class's default
 * search fields and table columns when entries are missing, and it multiplies every column width
 * by COLUMN_WIDTH_FACTOR. The default arrays are static and shared by all instances.
 */
package MelvaVo;

import GuiUtilities.Util.LabelValuePair;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.patientsearch.lib.DisplayFieldParameters;
import com.syrobex.patientsearch.lib.PatientNameTreatment;
import com.syrobex.patientsearch.lib.SearchConfiguration;
import com.syrobex.patientsearch.lib.SearchField;
import com.syrobex.table.lib.TableColumnProperties;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatientSearchConfig
{
    // Control file section keys
    public static final String SEARCH_FORM_SECTION = "SEARCH_FORM_ENGLISH";
    public static final String MODALITY_QUERY_SECTION = "MODALITY_QUERY";
    private static final String PATIENT_SEARCH_SECTION = "PATIENT_SEARCH";
    private static final String SEARCHABLE_SOURCE_SECTION = "PATIENT_SEARCHABLE_SOURCE";

    // Control file key names for patient search
    private static final String SERIES_MOVER_SERVLET_KEY = "SERIES_MOVER_SERVLET";
    private static final String BACKSLASH_ID_DELIMITER_KEY = "backslashPatientIdDelimiter";
    private static final String PATIENT_NAME_TREATMENT_KEY = "patientNameTreatment";

    // Control file key names for DICOM search
    private static final String SEARCHABLE_SOURCE_TYPE_KEY = "SEARCHABLE_SOURCE_TYPE";
    private static final String DICOM_SOURCE_NAME_KEY = "DICOM_SOURCE_NAME";

    // Results table columns
    public static final String PATIENT_NAME_COLUMN = "PName";
    public static final String PATIENT_ID_COLUMN = "PatID";
    public static final String ACCESSION_NUMBER_COLUMN = "AccNum";
    public static final String STUDY_DATE_COLUMN = "StuDate";
    public static final String MODALITY_COLUMN = "Mod";
    public static final String SERIES_COLUMN = "Ser%";
    public static final String STUDY_DESCRIPTION_COLUMN = "StuDes";
    public static final String SERIES_DATE_COLUMN = "SerDate";
    public static final String SERIES_NUMBER_COLUMN = "SerNum";
    public static final String IMAGES_COLUMN = "Image%";
    public static final String SERIES_DESCRIPTION_COLUMN = "SerDes";

    /**
     * Multiplier applied in customizeColumn. For example, a configured width of 20 becomes 240.
     */
    private static final int COLUMN_WIDTH_FACTOR = 12;

    // Default search fields
    private static final SearchField[] DEFAULT_SEARCH_FIELDS = {
            new SearchField("patientId", "Patient ID", "B", "StudyLevel.PatParent"),
            new SearchField("patientName", "Patient Name", "B", "StudyLevel.GroupName"),
            new SearchField("accessionNumber", "Requisition Number", "C", "StudyLevel.AccNum"),
            new SearchField("referringPhysician", "Referring Physican", "B", "StudyLevel.RefPhyNam"),
            new SearchField("studyDescription", "Study Description", "C", "StudyLevel.StuDes"),
            new SearchField("seriesDescription", "Series Description", "C", "SeriesLevel.SerDes"),
    };

    // Default study and series columns
    private static final TableColumnProperties[] DEFAULT_STUDY_COLUMNS =
    {
        new TableColumnProperties("Patient Name", 20, PATIENT_NAME_COLUMN),
        new TableColumnProperties("Patient ID", 14, PATIENT_ID_COLUMN),
        new TableColumnProperties("Acc. No.", 12, ACCESSION_NUMBER_COLUMN),
        new TableColumnProperties("Study Date", 18, STUDY_DATE_COLUMN),
        new TableColumnProperties("Mod", 5, MODALITY_COLUMN),
        new TableColumnProperties("Series", 7, SERIES_COLUMN),
        new TableColumnProperties("Study Description", 30, STUDY_DESCRIPTION_COLUMN)
    };

    /**
     * Series-level counterpart of the study columns. It is returned when the control file defines
     * no series display fields.
     */
    private static final TableColumnProperties[] DEFAULT_SERIES_COLUMNS =
    {
        new TableColumnProperties("Patient Name", 20, PATIENT_NAME_COLUMN),
        new TableColumnProperties("Patient ID", 14, PATIENT_ID_COLUMN),
        new TableColumnProperties("Series Date", 18, SERIES_DATE_COLUMN),
        new TableColumnProperties("Mod", 5, MODALITY_COLUMN),
        new TableColumnProperties("Series #", 8, SERIES_NUMBER_COLUMN),
        new TableColumnProperties("Images", 8, IMAGES_COLUMN),
        new TableColumnProperties("Series Description", 30, SERIES_DESCRIPTION_COLUMN)
    };

    // Constants
    private static final String DICOM_TYPE = "DICOM";
    /**
     * Equals the number of entries in DEFAULT_SEARCH_FIELDS, which is six.
     */
    public static final int DEFAULT_FIELD_COUNT = 6;

    // Members
    private ControlFile controlFile;
    private LabelValueModel modalityQuery;
    private SearchConfiguration searchConfiguration;

    private String sourceName;
    private boolean dicomSearchable;
    private String seriesMoverServlet;
    private String patientIdDelimiter;
    private PatientNameTreatment patientNameTreatment;

    /**
     * controlFile must be set before the loaders run, because each of them reads from it. If
     * building the search configuration throws, construction fails with IllegalStateException.
     */
    public PatientSearchConfig(ControlFile controlFile)
    {
        this.controlFile = controlFile;

        loadModalityQuery();
        initSearchConfiguration();
        loadSeriesMoverServlet();
        loadDicomSettings();
        loadPatientIdDelimiter();
        loadPatientNameTreatment();
    }

    public List getModalityItems()
    {
        // Returns the keys of the MODALITY_QUERY section in file order, or whatever the
        // no-argument LabelValueModel holds when that section is absent.
        return modalityQuery.getKeys();
    }

    public List getModalityPairs()
    {
        return modalityQuery.getLabelValues();
    }

    public SearchField getSearchField(int index)
    {
        return searchConfiguration.getSearchField(index);
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public boolean isDicomSearchable()
    {
        return dicomSearchable;
    }

    public String getSeriesMoverServlet()
    {
        return seriesMoverServlet;
    }

    public Map getStudyDisplayFields()
    {
        return searchConfiguration.getStudyDisplayFieldMap();
    }

    public Map getSeriesDisplayFields()
    {
        return searchConfiguration.getSeriesDisplayFieldMap();
    }

    public String getPatientIdDelimiter()
    {
        return patientIdDelimiter;
    }

    public PatientNameTreatment getPatientNameTreatment()
    {
        return patientNameTreatment;
    }

    private void loadModalityQuery()
    {
        // The ordered section lookup keeps the file's key order for the modality list. A null
        // result means the section is absent.
        Map keys = controlFile.GetSectionOrdered(MODALITY_QUERY_SECTION);
        if (keys == null)
        {
            // Falls back to the no-argument model, which is used whenever the section is missing.
            modalityQuery = new LabelValueModel();

            DebugUtilities.printTrace(MODALITY_QUERY_SECTION + " section not found. Setting default modalities.");
        }
        else
        {
            modalityQuery = new LabelValueModel(keys);

            DebugUtilities.printTrace("Found " + keys.size()
                    + " site default keys in section " + MODALITY_QUERY_SECTION + ":");
            // Logs one trace line per label so the loaded modalities can be checked against the
            // file.
            for (Iterator i = (modalityQuery.getLabelValues()).iterator(); i.hasNext();)
            {
                LabelValuePair pair = (LabelValuePair) i.next();
                DebugUtilities.printTrace("    Found key " + pair.getLabel());
            }
        }
    }

    private void initSearchConfiguration()
    {
        try
        {
            Map rawDisplayFields = controlFile.GetSectionOrdered(SEARCH_FORM_SECTION);
            // The hooks below are called by SearchConfiguration when entries are missing from the
            // SEARCH_FORM_ENGLISH section. Either hook may be reached while this constructor runs,
            // which is why ControlFileException is caught around it.
            searchConfiguration = new SearchConfiguration("en", rawDisplayFields)
            {
                @Override
                public SearchField handleSearchFieldNotFound(int index)
                    throws ControlFileException
                {
                    // For example, a missing field at index 2 falls back to the "Requisition
                    // Number" default. A missing field at index 6 or higher has no default, and
                    // null is returned.
                    String key = SearchField.getConfigKey(index);

                    // Only indexes 0 to 5 have defaults, one for each entry of
                    // DEFAULT_SEARCH_FIELDS.
                    if (index < getDefaultSearchFields().length)
                    {
                        DebugUtilities.printWarning("Did not find search field key '" + key
                                + "' in section '" + SEARCH_FORM_SECTION + "'. Using default value.");
                        return getDefaultSearchFields()[index];
                    }
                    else
                    {
                        DebugUtilities.printWarning("Did not find search field key '" + key
                                        + "' in section '" + SEARCH_FORM_SECTION
                                        + "'. We don't have a default value, so we will just ignore this field.");
                        return null;
                    }
                }

                @Override
                public List handleDisplayFieldsNotFound(boolean isStudyLevel)
                    throws ControlFileException
                {
                    TableColumnProperties[] defaultColumns;
                    // The prefix is different for the study and series levels. It is used only in
                    // the warning text.
                    String keyPrefix = DisplayFieldParameters.getConfigKeyPrefix(isStudyLevel);

                    DebugUtilities.printWarning("Did not find any display field keys (starting with " + keyPrefix
                            + ") in section '" + SEARCH_FORM_SECTION + "'. Using default values.");
                    if (isStudyLevel)
                        defaultColumns = getDefaultStudyColumns();
                    else
                        defaultColumns = getDefaultSeriesColumns();

                    // Arrays.asList returns a fixed-size view backed by the shared static array,
                    // not a copy.
                    return Arrays.asList(defaultColumns);
                }

                @Override
                public TableColumnProperties customizeColumn(TableColumnProperties columnProperties)
                {
                    // Builds a new column instead of changing the one passed in. The key and field
                    // name are kept, and only the width is scaled, for example 14 becomes 168.
                    return new TableColumnProperties(columnProperties.getKey(),
                            columnProperties.getColumnWidth() * COLUMN_WIDTH_FACTOR, columnProperties.getFieldName());
                }
            };
        }
        catch (ControlFileException error)
        {
            // Turns the checked exception into an unchecked one, so the constructor fails instead
            // of leaving searchConfiguration null.
            throw new IllegalStateException("SearchFields initialization should never have thrown a ControlFileException since we catch missing fields and use default values!");
        }
    }

    private String getStringOrDefault(String section, String key, String defaultValue)
    {
        // A null or empty value, as judged by StringCheck.isStringEmpty, is treated as missing.
        // The returned default may itself be null.
        String returnValue = controlFile.GetStringValue(section, key);

        if (!StringCheck.isStringEmpty(returnValue))
        {
            return returnValue;
        }
        else
        {
            DebugUtilities.printWarning("No value found for key " + key + " in [" + section + "] " +
                    "(using default value: " + defaultValue + ")");
            return defaultValue;
        }
    }

    private boolean getBooleanOrDefault(String section, String key, boolean defaultValue)
    {
        boolean returnValue = defaultValue;

        try
        {
            // A missing or unparsable value shows up as NumberFormatException, which keeps the
            // default and logs a warning.
            returnValue = controlFile.GetBooleanValue(section, key);
        }
        catch (java.lang.NumberFormatException exception)
        {
            DebugUtilities.printWarning("Missing or invalid boolean value found for key " + key
                + " in [" + section + "] (using default value: " + defaultValue + ")");
        }

        return returnValue;
    }

    private void loadSeriesMoverServlet()
    {
        // The default is null, so getSeriesMoverServlet returns null when the key is absent or
        // empty.
        seriesMoverServlet = getStringOrDefault(PATIENT_SEARCH_SECTION, SERIES_MOVER_SERVLET_KEY, null);
    }

    private void loadDicomSettings()
    {
        String sourceType = getStringOrDefault(SEARCHABLE_SOURCE_SECTION, SEARCHABLE_SOURCE_TYPE_KEY, null);
        // The call is made on the constant, so a missing source type (null) gives false. The match
        // is exact and case-sensitive.
        dicomSearchable = DICOM_TYPE.equals(sourceType);
        // The name defaults to "External PACS" even when the source is not DICOM.
        sourceName = getStringOrDefault(SEARCHABLE_SOURCE_SECTION, DICOM_SOURCE_NAME_KEY, "External PACS");
    }

    private void loadPatientIdDelimiter()
    {
        boolean useBackslashDelimiter = getBooleanOrDefault(PATIENT_SEARCH_SECTION, BACKSLASH_ID_DELIMITER_KEY, false);
        // SearchConfiguration turns the flag into the actual delimiter string. With the default
        // false, the non-backslash delimiter is used.
        patientIdDelimiter = SearchConfiguration.getPatientIdDelimiter(useBackslashDelimiter);
        DebugUtilities.printTrace("Using '" + patientIdDelimiter + "' as a patient ID delimiter in PACS searches.");
    }

    private void loadPatientNameTreatment()
    {
        PatientNameTreatment defaultTreatment = PatientNameTreatment.DICOM_COMMA;
        // A missing key passes null to getInstance. Either that or an unrecognised name that
        // yields null falls through to the DICOM_COMMA default below.
        patientNameTreatment = PatientNameTreatment.getInstance(getStringOrDefault(PATIENT_SEARCH_SECTION, PATIENT_NAME_TREATMENT_KEY, null));

        if (patientNameTreatment == null)
        {
            DebugUtilities.printWarning("Did not find key " + PATIENT_NAME_TREATMENT_KEY +
                    " in [" + PATIENT_SEARCH_SECTION + "], or the value is invalid.  Will use default.");
            patientNameTreatment = defaultTreatment;
        }

        DebugUtilities.printTrace("Using patient name treatment: " + patientNameTreatment.getName());
    }

    public ControlFile getControlFile()
    {
        return controlFile;
    }

    public static SearchField[] getDefaultSearchFields()
    {
        // Returns the shared static array itself, so changing an element would change the defaults
        // for every instance.
        return DEFAULT_SEARCH_FIELDS;
    }

    public static TableColumnProperties[] getDefaultStudyColumns()
    {
        return DEFAULT_STUDY_COLUMNS;
    }

    public static TableColumnProperties[] getDefaultSeriesColumns()
    {
        return DEFAULT_SERIES_COLUMNS;
    }
}

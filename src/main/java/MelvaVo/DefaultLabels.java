/*
 * Shared string constants for a preferences tree: node paths, key names for window geometry,
 * divider and search settings, servlet URLs, DICOM source settings, and search column
 * specifications. The interface also holds the list of modality codes offered and an integer
 * default search flag. Classes reach the constants by implementing or naming the interface.
 */
package MelvaVo;

public interface DefaultLabels
{
    String patientSearchToolPath = "/Syrobex Medical Systems/Patient Search Tool";
    String patientSearchToolNode = "/Patient Search Tool";
    String clinicalViewerPath = "/Syrobex Medical Systems/Clinical Viewer";
    String usersPath = "/Users";
    String siteUserDefaultPath = "/Site User Default";
    String guiPath = "/Gui";
    String mainWindowX = "Main Window X";
    String mainWindowY = "Main Window Y";
    String mainWindowWidth = "Main Window Width";
    String mainWindowHeight = "Main Window Height";
    String mainWindowMaximized = "Main Window Maximized";
    String dividerLocation = "Divider Location";
    String searchMode = "Search Mode";
    String advancedSearchMode = "Advanced";
    String basicSearchMode = "Basic";
    String searchServletUrl = "Search Servlet URL";
    String seriesMoverServletUrl = "Series Mover Servlet URL";

    String dicomSearchableSource = "DICOM Searchable Source";
    String dicomSourceAeTitle = "DICOM Source AE Title";
    String dicomSourceName = "DICOM Source Name";

    /**
     * Each column constant has three fields separated by '|': the column label, a one-letter code,
     * and a dotted level-and-field name.
     */
    String patientIdColumn = "Patient ID|B|StudyLevel.PatParent";
    String patientNameColumn = "Patient Name|B|StudyLevel.GroupName";
    String requisitionNumberColumn = "Requisition Number|C|StudyLevel.AccNum";
    String referralPhysicianColumn = "Referral Physican|B|StudyLevel.RefPhyNam";
    String studyDescriptionColumn = "Study Description|C|StudyLevel.StuDes";
    String seriesDescriptionColumn = "Series Description|C|SeriesLevel.SerDes";

    String availableModalities = "Available Modalities";

    /**
     * Twelve two-letter modality codes, in this fixed order.
     */
    String[] knownModalities =
            { "CR", "CT", "DM", "DX", "ES", "LP", "MR", "MG", "NM", "RF", "US", "XA" };

    int defaultSearchFlag = 3;

    String version = "Version";
}

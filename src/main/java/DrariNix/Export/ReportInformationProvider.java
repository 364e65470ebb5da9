/*
 * Supplies the patient and study text shown in the export dialog, and flags for orders, multiple
 * reports, procedure ID and key images.
 */
package DrariNix.Export;

public interface ReportInformationProvider
{
    String getPatientName();
    String getPatientId();
    String getAccessionNumber();
    String getRequestedProcedureId();
    String getModality();
    String getStudyDescription();
    boolean containsSingleOrder();
    boolean containsRequestedProcedureId();
    boolean containsMultipleReports();
    boolean keyImageOrderSelected();
    boolean mainStudyHasImage();
    boolean currentStudyHasImages();
}

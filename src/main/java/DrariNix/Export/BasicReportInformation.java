/*
 * Contract for the six text values that describe a single order: patient, accession, modality,
 * study and procedure.
 */
package DrariNix.Export;

public interface BasicReportInformation {
    public String getPatientName();
    public String getPatientId();
    public String getAccessionNumber();
    public String getModality();
    public String getStudyDescription();
    public String getRequestedProcedureId();
}

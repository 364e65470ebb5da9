/*
 * An event for a failed series store. The constructor fixes only the error message; the series,
 * study, patient and source details are filled in afterwards through setters, so each stays null
 * until it is set. The event can therefore be created before those details are known and then
 * completed field by field.
 */
package MelvaVo;

import java.util.List;
import java.util.EventObject;

/**
 * Sent by the DICOM storage service when storing a series fails.
 */
public class DicomStorageSeriesErrorEvent extends EventObject {
    private final String errorMessage;
    private String seriesInstanceUid;
    private String studyInstanceUid;
    private String patientId;
    private String accessionNumber;
    /**
     * A raw List whose element type this class does not fix; it is kept as passed, not copied, so
     * changes the caller makes later show through the getter.
     */
    private List affectedSopList;
    private String patientName;
    private String seriesDescription;
    private String modality;
    private String sourceName;

    /**
     * As with any EventObject, the source must not be null; the message may be.
     */
    public DicomStorageSeriesErrorEvent(Object source, String errorMessage) {
        super(source);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }

    public void setSeriesInstanceUid(String seriesInstanceUid) {
        this.seriesInstanceUid = seriesInstanceUid;
    }

    public String getStudyInstanceUid() {
        return studyInstanceUid;
    }

    public void setStudyInstanceUid(String studyInstanceUid) {
        this.studyInstanceUid = studyInstanceUid;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public List getAffectedSopList() {
        return affectedSopList;
    }

    public void setAffectedSopList(List affectedSopList) {
        this.affectedSopList = affectedSopList;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSeriesDescription() {
        return seriesDescription;
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    public String getModality() {
        return modality;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}

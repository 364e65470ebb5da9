/*
 * Carries the identifiers of a removed series to listeners. The four fields start null and are
 * filled only through the setters after construction, so a listener may find any of them still
 * null.
 */
package MelvaVo;

import java.util.EventObject;

/**
 * Sent by the DICOM storage service when a series is removed from it.
 */
public class RemoveSeriesEvent extends EventObject {
    private String seriesInstanceUid;
    private String studyInstanceUid;
    private String patientId;
    private String accessionNumber;

    /**
     * EventObject rejects a null source with an IllegalArgumentException.
     */
    public RemoveSeriesEvent(Object source) {
        super(source);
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
}

package MelvaVo;

import java.util.EventObject;

/**
 * An event about one series, naming the patient, study and series it belongs to. Listeners on the
 * session's event bus match it against the series they show by getSeriesUid.
 */
public class ActionRecord extends EventObject {

    private final String patientId;
    private final String accessionNumber;
    private final String studyUid;
    private final String seriesUid;

    /**
     * All four ids are kept as given, null included. Nothing is checked here, and the fields never
     * change afterwards.
     */
    public ActionRecord(Object source, String patientId, String accessionNumber, String studyUid, String seriesUid) {
        super(source);
        this.patientId = patientId;
        this.accessionNumber = accessionNumber;
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    @Override
    public String toString() {
        // Meant for logs; the event source is left out of the text.
        return getClass().getSimpleName() + "[patient=" + patientId + ", accession=" + accessionNumber
                + ", study=" + studyUid + ", series=" + seriesUid + "]";
    }
}

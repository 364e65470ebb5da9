/*
 * Holds the study UID, series UID, optional patient ID, relay AE title and pending-move type for a
 * C-Move request, and turns them into a DicomObject through getDicomObject. A level setter, or a
 * factory method that calls one, must run first: the level starts empty, and getDicomObject throws
 * IllegalArgumentException for any level other than study or series. The level decides which UIDs
 * are written, while the relay AE and pending-move type are added as private elements only when
 * set. equals and hashCode cover all six fields, so two requests built by the same calls compare
 * equal.
 */
package ZentaLia.Pacs;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.PrivateElement.PendingMoveType;

/**
 * Representation of the key Dicom attributes required for a C-Move request.
 */
public class MoveRequest {
    private static final String STUDY_LEVEL = "STUDY";
    private static final String SERIES_LEVEL = "SERIES";

    /**
     * Empty until a level setter or forcePatientStudyRootOnly runs; getDicomObject rejects the
     * empty value.
     */
    private String mCurrentUidLevel = "";

    private String mStudyUid = "";

    private String mSeriesUid = "";

    /**
     * Null or empty means getDicomObject adds no relay element.
     */
    private String mRelayToAe = "";

    /**
     * NONE means no pending-move element is written.
     */
    private PendingMoveType mPendingCMove = PendingMoveType.NONE;

    /**
     * Null by default and written only at study level. The level setters leave it in place, so a
     * later series-level request still carries it in equals and hashCode.
     */
    private String mPatientId;

    public MoveRequest() {
    }

    /**
     * Copy constructor
     */
    public MoveRequest(MoveRequest request) {
        // Copies all six fields, so the copy equals the original until either one is changed.
        mCurrentUidLevel = request.mCurrentUidLevel;
        mStudyUid = request.mStudyUid;
        mSeriesUid = request.mSeriesUid;
        mRelayToAe = request.mRelayToAe;
        mPendingCMove = request.mPendingCMove;
        mPatientId = request.mPatientId;
    }

    /**
     * @return The study UID level
     */
    public static String getStudyUidLevel() {
        return STUDY_LEVEL;
    }

    /**
     * @return The series UID level
     */
    public static String getSeriesUidLevel() {
        return SERIES_LEVEL;
    }

    /**
     * Use a study level MoveRequest
     */
    public void setStudyLevelUid(final String studyUid) {
        mStudyUid = studyUid;
        // Clears any series UID from an earlier series-level call so it cannot linger in equals,
        // hashCode or toString.
        mSeriesUid = "";
        mCurrentUidLevel = STUDY_LEVEL;
    }

    /**
     * Use a series level MoveRequest
     */
    public void setSeriesLevelUids(final String studyUid, final String seriesUid) {
        mStudyUid = studyUid;
        mSeriesUid = seriesUid;
        mCurrentUidLevel = SERIES_LEVEL;
    }

    /**
     * Switches to study level so that the patient ID is written, but keeps the current study and
     * series UIDs. If no study UID was set, the empty string is written for it.
     */
    public void forcePatientStudyRootOnly(String patientId) {
        this.mPatientId = patientId;
        mCurrentUidLevel = STUDY_LEVEL;
    }

    public void setRelayToAe(final String relayToAe) {
        mRelayToAe = relayToAe;
    }

    /**
     * @param pendingCMove Pending move type supported on this data set
     */
    public void setPendingMove(PendingMoveType pendingCMove) {
        mPendingCMove = pendingCMove;
    }

    /**
     * Returns a DicomObject built from the current request's parameters.
     *
     * @return DicomObject containing move request parameters
     * @throws DicomException
     */
    public DicomObject getDicomObject() throws DicomException {
        DicomObject objData = new DicomObject();
        // The level is set before it is checked; for an unknown level the object is dropped by the
        // throw below. Example: createStudyMoveRequest("1.2") then forcePatientStudyRootOnly("P7")
        // gives level STUDY, element 425 = 1.2 and element 148 = P7.
        objData.set(78, mCurrentUidLevel);
        if (mCurrentUidLevel.equals(STUDY_LEVEL)) {
            objData.set(425, mStudyUid);
            if(mPatientId != null){
                objData.set(148, mPatientId);
            }
        } else if (mCurrentUidLevel.equals(SERIES_LEVEL)) {
            // Series level writes both UIDs and never the patient ID, even if one was set.
            objData.set(425, mStudyUid);
            objData.set(426, mSeriesUid);
        } else {
            throw new IllegalArgumentException("Cannot get DicomObject for move request that supports UID Level = "
                    + mCurrentUidLevel);
        }

        // The null check covers a null passed to setRelayToAe; an empty title is also skipped.
        if (mRelayToAe != null && mRelayToAe.length() > 0) {
            PrivateElement.setImsRelayToAe(objData, mRelayToAe, true);
        }

        if (mPendingCMove != PendingMoveType.NONE) {
            PrivateElement.setPendingMoveType(objData, mPendingCMove, true);
        }

        return objData;
    }

    @Override
    public String toString() {
        // The patient ID is not part of this text, although equals and hashCode use it.
        return "MoveRequest [mCurrentUidLevel="
                + mCurrentUidLevel
                + ", mStudyUid="
                + mStudyUid
                + ", mSeriesUid="
                + mSeriesUid
                + ", mRelayToAe="
                + mRelayToAe + ", mPendingCMove=" + mPendingCMove + "]";
    }

    /**
     * Creates a series level MoveRequest.
     *
     * @param studyUid Study instance UID to request
     * @param seriesUid Series instance UID to request
     * @return the newly created MoveRequest
     */
    public static MoveRequest createSeriesMoveRequest(final String studyUid, final String seriesUid) {
        MoveRequest request = new MoveRequest();
        request.setSeriesLevelUids(studyUid, seriesUid);
        return request;
    }

    /**
     * Creates a study level MoveRequest.
     *
     * @param studyUid Study instance UID to request
     * @return the newly created MoveRequest
     */
    public static MoveRequest createStudyMoveRequest(final String studyUid) {
        MoveRequest request = new MoveRequest();
        request.setStudyLevelUid(studyUid);
        return request;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same six fields as equals, each null-safe and folded in with the multiply-by-31
        // scheme, so equal requests hash alike.
        result = prime * result + ((mCurrentUidLevel == null) ? 0 : mCurrentUidLevel.hashCode());
        result = prime * result + ((mPatientId == null) ? 0 : mPatientId.hashCode());
        result = prime * result + ((mPendingCMove == null) ? 0 : mPendingCMove.hashCode());
        result = prime * result + ((mRelayToAe == null) ? 0 : mRelayToAe.hashCode());
        result = prime * result + ((mSeriesUid == null) ? 0 : mSeriesUid.hashCode());
        result = prime * result + ((mStudyUid == null) ? 0 : mStudyUid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a MoveRequest.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MoveRequest other = (MoveRequest) obj;
        if (mCurrentUidLevel == null) {
            if (other.mCurrentUidLevel != null) {
                return false;
            }
        } else if (!mCurrentUidLevel.equals(other.mCurrentUidLevel)) {
            return false;
        }
        if (mPatientId == null) {
            if (other.mPatientId != null) {
                return false;
            }
        } else if (!mPatientId.equals(other.mPatientId)) {
            return false;
        }
        // Enum constants are compared by identity.
        if (mPendingCMove != other.mPendingCMove) {
            return false;
        }
        if (mRelayToAe == null) {
            if (other.mRelayToAe != null) {
                return false;
            }
        } else if (!mRelayToAe.equals(other.mRelayToAe)) {
            return false;
        }
        if (mSeriesUid == null) {
            if (other.mSeriesUid != null) {
                return false;
            }
        } else if (!mSeriesUid.equals(other.mSeriesUid)) {
            return false;
        }
        if (mStudyUid == null) {
            if (other.mStudyUid != null) {
                return false;
            }
        } else if (!mStudyUid.equals(other.mStudyUid)) {
            return false;
        }
        return true;
    }

}

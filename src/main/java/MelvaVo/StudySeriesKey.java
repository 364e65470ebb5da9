/*
 * Immutable value key that pairs a study UID with a series UID for hash-based collections. equals
 * and hashCode both use the two fields and accept null in either of them, so two keys with the
 * same pair of UIDs match.
 */
package MelvaVo;

public class StudySeriesKey {
    public final String studyInstanceUid;
    public final String seriesInstanceUid;

    public StudySeriesKey(String studyInstanceUid, String seriesInstanceUid) {
        super();
        this.studyInstanceUid = studyInstanceUid;
        this.seriesInstanceUid = seriesInstanceUid;
    }

    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }

    public String getStudyInstanceUid() {
        return studyInstanceUid;
    }


    @Override
    public String toString() {
        // Series UID comes before study UID, the reverse of the constructor's argument order.
        return "series instance uid: " + seriesInstanceUid + " study instance uid " + studyInstanceUid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0. With both fields null: 31*1+0 = 31, then 31*31+0 = 961.
        result = prime * result + ((seriesInstanceUid == null) ? 0 : seriesInstanceUid.hashCode());
        result = prime * result + ((studyInstanceUid == null) ? 0 : studyInstanceUid.hashCode());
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
        // Exact class check, so a subclass instance never equals a StudySeriesKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        StudySeriesKey other = (StudySeriesKey) obj;
        // A null UID equals only another null UID; a non-null UID uses String.equals.
        if (seriesInstanceUid == null) {
            if (other.seriesInstanceUid != null) {
                return false;
            }
        } else if (!seriesInstanceUid.equals(other.seriesInstanceUid)) {
            return false;
        }
        if (studyInstanceUid == null) {
            if (other.studyInstanceUid != null) {
                return false;
            }
        } else if (!studyInstanceUid.equals(other.studyInstanceUid)) {
            return false;
        }
        return true;
    }
}

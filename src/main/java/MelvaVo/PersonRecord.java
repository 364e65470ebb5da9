package MelvaVo;

import com.garberex.dicom.Person;

/************************************************************************
 * The study, series and content fields of a presentation state series being written.
 */
public interface PersonRecord {
    String getStudyInstanceUid();
    String getSeriesInstanceUid();
    /**
     * A boxed Integer, so callers must allow a null series number.
     */
    Integer getSeriesNumber();
    String getSeriesDescription();
    String getContentLabel();
    String getContentDescription();
    Person getContentCreatorName();
}

package MelvaVo;

import com.garberex.dicom.Person;

/************************************************************************
 * Patient, study and series fields of a record.
 */
public interface PersonRecord {
    String getPatientId();
    String getPatientName();
    /**
     * A boxed Integer, so callers must allow a null series number.
     */
    Integer getSeriesNumber();
    String getStudyDescription();
    String getStudyDate();
    String getModality();
    Person getReferringPhysician();
}

/*
 * Declares a handler that takes DicomObject instances and reports its ContrastType reader.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;

public interface DicomObjectHandler {
    public ContrastType getReader();
    public void accept(DicomObject dob);
}

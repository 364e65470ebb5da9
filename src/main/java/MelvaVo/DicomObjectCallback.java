/*
 * Receives each DICOM object read while pending files are processed.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;

public interface DicomObjectCallback {
    void accept(DicomObject dicomObject);
}

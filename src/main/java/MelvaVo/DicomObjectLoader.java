/*
 * Contract for turning a DicomObject into a CadResult, with failures reported as WrappedException.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;

public interface DicomObjectLoader
{
    CadResult load(DicomObject dicomObject) throws WrappedException;
}

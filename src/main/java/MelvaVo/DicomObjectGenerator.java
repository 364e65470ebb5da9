package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * An object that can generate dicom objects
 * 
 * 
 */
public interface DicomObjectGenerator {
	/**
	 * The requested dicom object
	 */
	DicomObject getDicomObject() throws DicomException;
}

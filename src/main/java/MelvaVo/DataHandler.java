package MelvaVo;

import com.garberex.dicom.DicomException;

/**
 * writes render results into annotations
 */
public interface DataHandler
{
	/**
	 * injects the provide rendered image result into the given annotation
	 * 
	 * @param metaData
	 *            containing an annotation that is ready for serialization into a data set
	 * @param result
	 *            that has been processed for the application of annotation in the data set
	 * @throws DicomException
	 *             if there was a problem with the dicom parameter inside the annotation
	 */
	void handle(MeasurementItem metaData, Measurement result) throws DicomException;
}

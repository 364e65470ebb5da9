package MelvaVo;

import com.garberex.dicom.DicomException;

/**
 * creates {@link ImageFilter} instances for annotations
 */
public interface ReaderFactory
{
	/**
	 * create the image filter for the given annotation
	 * 
	 * @param metaData
	 *            the annotation from which to read
	 * @return the created image filter
	 * @throws DicomException
	 *             if there was a problem with the dicom parameters inside the annotation
	 */
	ImageFilter createReader(MeasurementItem metaData) throws DicomException;
}

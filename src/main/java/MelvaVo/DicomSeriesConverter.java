package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

public interface DicomSeriesConverter
{
	/**
	 * Builds one StudyPresentationListener from the items; DICOM problems surface as DicomException.
	 */
	public StudyPresentationListener convert(ImmutableList items) throws DicomException;
}

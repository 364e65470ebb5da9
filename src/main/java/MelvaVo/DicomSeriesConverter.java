package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

public interface DicomSeriesConverter
{
	/**
	 * Builds one DicomSeries2 from the items; DICOM problems surface as DicomException.
	 */
	public DicomSeries2 convert(ImmutableList items) throws DicomException;
}

/*
 * Maps an image series to its source series and DICOM provider.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomObjectProvider;

public interface DatasetResolver
{
    ImageSeries getSourceDataset(ImageSeries image);

    DicomObjectProvider getDicomProvider(ImageSeries image);
}

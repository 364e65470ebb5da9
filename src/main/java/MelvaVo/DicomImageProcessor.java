/*
 * Declares what an image processor must offer: a reset, range and series checks on a DICOM object,
 * a way to take a file, and a readiness test.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.imaging.series.SeriesHeader;

/*
 * Interface for an object which performs processing of individual images.
 */
public interface DicomImageProcessor
{
    void reset();
    /**
     * Both checks read the DICOM object and may fail with a DicomException.
     */
    boolean isInRange( DicomObject dco, int firstInstanceNumber, int lastInstanceNumber, int position) throws DicomException;
    void setFile( final DicomFile dicomFile );
    boolean isReady();
    boolean matchesSeries( DicomObject dicomObject, CachingImageBuffer[] cachingImageBuffers, SeriesHeader seriesHeader) throws DicomException;
}

package MelvaVo;

import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

/**
 * A series header whose typed values come from its element values alone (getElementValue), as a
 * search result gives them: it holds no image data, so the per-image values that only pixels give
 * are absent (no shift, frame 0, no percentiles, no shutter).
 */
public abstract class BaseSeriesHeader extends AbstractSeriesHeader {

    @Override
    public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
        // The index is still checked, so an out-of-range index fails as it would with a full
        // header, although the answer does not depend on it.
        checkIndex(imageIndex);
        return 0;
    }

    @Override
    public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        return 0;
    }

    @Override
    public boolean hasImagePercentile(int imageIndex, String percentileKey) {
        checkIndex(imageIndex);
        return false;
    }

    @Override
    public double getImagePercentile(int imageIndex, String percentileKey) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        // hasImagePercentile is always false here, so a valid index always reaches this throw.
        throw new SeriesHeaderMissingValueException("Percentile values not available from " + getClass().getSimpleName());
    }

    @Override
    public DisplayShutter getImageDisplayShutter(int imageIndex) {
        checkIndex(imageIndex);
        // Null means the image has no shutter.
        return null;
    }

    /** The series type that the header's source names (NOT_CALCULATED when it names none). */
    public static SeriesType createSeriesType(SeriesHeader header, String name) {
        return SeriesType.lookup(name);
    }
}

/*
 * Image parameters whose component count, pixel value transform and padding range are all read
 * from the loader's series header. Each is keyed by the image id of the grid given to the
 * superclass.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;

public class PixelParameters extends ImageParameters {

    private AbstractDirectoryLoader model;

    public PixelParameters(AbstractDirectoryLoader model, ImageGrid grid,
                            ImageParameters.ImagePixelRangeInfo range,
                            double upsample) {
        super(grid, range, upsample);

        this.model = model;
    }

    @Override
    public int getNumberOfComponents() {
        // The header is fetched from the model on every call; this class caches nothing, so
        // results follow whatever header the loader holds at that moment.
        return ImagingDicomUtils.getNumberOfComponents(this.model.getSeriesHeader().getValueAccessor(getImageGrid().getImageId()));
    }

    @Override
    public Transform1D getPixelValueTransform() throws TransformException {
        return DicomPixelUtils.createPixelTransform(this.model.getSeriesHeader(), getImageGrid().getImageId());
    }

    @Override
    public ImageParameters.ImagePixelRangeInfo getPixelPaddingValueRange() {
        return DicomPixelUtils.getPixelPaddingRange(this.model.getSeriesHeader(), this.getImageGrid().getImageId());
    }

}

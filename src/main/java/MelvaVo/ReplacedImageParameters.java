/*
 * Image parameters that reuse another set's grid, pixel range and slice thickness under a
 * different image id. Component count, pixel value transform and padding range are forwarded to
 * that source on each call.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridUtils;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;

public class ReplacedImageParameters
extends ImageParameters {
    /**
     * Queried on every call of the forwarded getters below, so their results follow the source.
     */
    private final ImageParameters source;

    public ReplacedImageParameters(ImageId id, ImageParameters source) {
        // The grid passes through ImageGridUtils with the new id, while the pixel range and
        // thickness are read once here, unlike the forwarded getters.
        super(ImageGridUtils.copyWithNewImageId(source.getImageGrid(), id), source.getImagePixelRangeInfo(), source.getSliceThickness());
        this.source = source;
    }

    @Override
    public int getNumberOfComponents() {
        return this.source.getNumberOfComponents();
    }

    @Override
    public Transform1D getPixelValueTransform() throws TransformException {
        return this.source.getPixelValueTransform();
    }

    @Override
    public ImageParameters.ImagePixelRangeInfo getPixelPaddingValueRange() {
        return this.source.getPixelPaddingValueRange();
    }
}

/*
 * Image parameters with their own grid and pixel range that take the component count from a source
 * set of parameters and return the supplied pixel value transform as given.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;

public class TransformedImageParameters extends ImageParameters {
    private final ImageParameters source;
    private final LinearTransform1D pixelValueTransform;

    public TransformedImageParameters(ImageGrid grid, ImagePixelRangeInfo pixelRange, double pixelPadding, ImageParameters source, LinearTransform1D pixelValueTransform) {
        super(grid, pixelRange, pixelPadding);
        this.source = source;
        this.pixelValueTransform = pixelValueTransform;
    }

    @Override
    public int getNumberOfComponents() {
        return this.source.getNumberOfComponents();
    }

    @Override
    public LinearTransform1D getPixelValueTransform() throws TransformException {
        return this.pixelValueTransform;
    }

    @Override
    public ImagePixelRangeInfo getPixelPaddingValueRange() {
        // Reports no padding range, whatever pixelPadding was passed to the superclass
        // constructor.
        return null;
    }
}

/*
 * Builds an orthogonal measurement tool for the image in a view context, oriented along that
 * image's normal vector and sized by a length scaled with factor 0.01. The index it reports is
 * fixed at 1 for every context.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

public class SliceRendererFactory implements VersionResolver {

    @Override
    public Measurement resolveImage(ImageViewContext key) {
        ImageSeries series = key.getImageSource();
        ImageId imageId = key.getImageId();
        ImageParameters params = series.getImageParameters(imageId);
        Coordinate4D normal = params.getNormalVector();
        double length = Measurement.getScaledLength(params, 0.01);
        return new OrthogonalMeasurementTool(series, imageId, key.getCoordinate(), normal, length);
    }

    @Override
    public int resolveIndex(ImageViewContext key) {
        // The same index comes back for every context; the key is ignored.
        return 1;
    }

}

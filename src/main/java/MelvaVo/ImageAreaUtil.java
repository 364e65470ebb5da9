/*
 * Computes a zoom-adjusted pixel size for an image. One overload reads the zoom and pixel spacing
 * from a series and image id, the other from a viewport; both feed one formula.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public class ImageAreaUtil {


    /**
     * @return the zoom factor scaled by the geometric mean of the pixel dimensions
     */
    public static double computeImageArea(ImageSeries series, ImageId id) {
        double factor = series.getMagnificationFactor(id);
        double pixelWidth = series.getImageParameters(id).getPixelWidth();
        double pixelHeight = series.getImageParameters(id).getPixelHeight();
        return computeArea(factor, pixelWidth, pixelHeight);
    }

    public static double computeImageArea(ImageViewport viewState) {
        double factor = viewState.getImageZoom();
        double pixelWidth = viewState.getImageParameters().getPixelWidth();
        double pixelHeight = viewState.getImageParameters().getPixelHeight();
        return computeArea(factor, pixelWidth, pixelHeight);
    }

    /**
     * Multiplies the zoom by the geometric mean of pixel width and height. For example, factor 2
     * with pixels 0.5 by 2 gives 2 × sqrt(1) = 2.
     */
    private static double computeArea(double factor, double pixelWidth, double pixelHeight) {
        return factor * Math.sqrt(pixelWidth * pixelHeight);
    }
}

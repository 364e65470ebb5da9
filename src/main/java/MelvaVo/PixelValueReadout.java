package MelvaVo;

import StringUtilities.PrintfFormat;
import StringUtilities.UiString;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Shows the pixel value under a clicked point in the viewer's pixel readout.
 */
public class PixelValueReadout {
    // Formats monochrome pixel values with two decimals.
    private static final PrintfFormat PRECISION_FORMAT = new PrintfFormat("%.2f");

    /**
     * Report the pixel value for the ImageView at the clicked screen location.
     *
     * @param clickPoint new screen point.
     * @param imageView a {@link Viewer.Gui.ViewingArea.ImageView} object.
     */
    public static void handleClick(ImageView imageView, Point2D clickPoint) {
        PixelReadoutPanel pixelReadout =
                ((Viewer) imageView.getDataSource().getContext()).getSidePanel().getPixelReadout();
        ImageViewport viewport = imageView.getRenderContext();
        // The readout is cleared rather than filled when the dataset is a FilterKind or the
        // viewport has no valid image.
        if (imageView.getDataset() instanceof FilterKind || !viewport.hasValidImage()) {
            pixelReadout.clear();
            return;
        }
        handlePointClick(imageView, clickPoint);
    }

    /**
     * Shows the image point under the given screen point together with its pixel value.
     *
     * @param clickPoint a {@link java.awt.geom.Point2D} object.
     * @param pixelReadout a
     *     {@link MelvaVo.PixelReadoutPanel} object.
     * @param viewport a {@link MelvaVo.ImageViewport} object.
     */
    private static void reportPointValue(
            Point2D clickPoint, PixelReadoutPanel pixelReadout, ImageViewport viewport) {
        Point2D pointInImage = viewport.createScreenTransform().toImagePoint(clickPoint);
        pixelReadout.showValue(pointInImage, formatPixelValue(viewport, pointInImage));
    }

    /**
     * Reports the value under the click, preferring an active annotation layer when it is hit.
     *
     * @param source a {@link Viewer.Gui.ViewingArea.ImageView} object.
     * @param clickPoint a {@link java.awt.geom.Point2D} object.
     */
    private static void handlePointClick(ImageView source, Point2D clickPoint) {
        PixelReadoutPanel pixelReadout =
                ((Viewer) source.getDataSource().getContext()).getSidePanel().getPixelReadout();
        // An active annotation layer under the click takes precedence; the image value is reported
        // only when no layer is hit.
        if (!tryHitAnnotation(source, clickPoint)) {
            reportPointValue(clickPoint, pixelReadout, source.getRenderContext());
        }
    }

    private static boolean tryHitAnnotation(ImageView imageView, Point2D clickPoint) {
        // Only the first annotation layer is tested, and only if it has a viewport and is active.
        List annotationLayers = imageView.getLayersOfType(AnnotationLayer.class);
        if (!annotationLayers.isEmpty()) {
            AnnotationLayer annotationLayer = (AnnotationLayer) annotationLayers.get(0);
            ImageViewport viewport = annotationLayer.getState().getViewport();
            if ((viewport != null) && annotationLayer.getState().isActive()) {
                Rectangle bounds =
                        annotationLayer.getBounds((Graphics2D) imageView.getGraphics(), viewport.createScreenTransform());
                if (bounds.contains(clickPoint)) {
                    // The click is made relative to the layer bounds before conversion: a click at
                    // (150, 80) with bounds at (100, 50) becomes (50, 30).
                    reportPointValue(
                            new Point2D.Double(
                                    clickPoint.getX() - bounds.getX(), clickPoint.getY() - bounds.getY()),
                            ((Viewer) imageView.getDataSource().getContext()).getSidePanel().getPixelReadout(),
                            viewport);
                    return true;
                }
            }
        }
        return false;
    }

    private static String formatPixelValue(ImageViewport imageViewport, Point2D pointInImage) {
        CachedImage imageInfo = imageViewport.getCurrentDisplayData();
        // No display data yields a null value string.
        if (imageInfo == null) {
            return null;
        }
        ImageParameters imageParams = imageViewport.getImageParameters();
        // Extract pixel value
        int pointX = (int) Math.round(pointInImage.getX());
        int pointY = (int) Math.round(pointInImage.getY());
        if ((pointX < 0)
                || (pointX >= imageParams.getWidth())
                || (pointY < 0)
                || (pointY >= imageParams.getHeight())) {
            return null;
        }
        int colorSpace = imageParams.getNumberOfComponents();
        // Row-major index: x 10, y 2 in a 512-wide image gives 1034.
        int pixelIndex = pointX + pointY * imageParams.getWidth();
        boolean monochrome = ImagingDicomUtils.isMonochrome(
                imageViewport.getImageModel().getDataset().getValueAccessor(
                        imageViewport.getSeriesModel().getImage(imageViewport.getPrimaryImageId())));
        if (monochrome) {
            // Monochrome samples are read at the index scaled by the component count, converted to
            // a real value and shown with two decimals.
            int rawPixel = imageInfo.getPixelValue(pixelIndex * colorSpace);
            double realValue = imageParams.convertPixelToReal(rawPixel);
            return PRECISION_FORMAT.sprintf(realValue);
        } else {
            // Colour pixels show every component, comma separated, such as "255,0,0".
            int[] colorCoordinate = new int[colorSpace];
            imageInfo.copyPixels(pixelIndex, 1, colorCoordinate, 0, 1, 1, colorSpace);
            return UiString.array(colorCoordinate, ",");
        }
    }

    /**
     * Clears the pixel readout of the viewer showing the given view.
     *
     * @param source a {@link Viewer.Gui.ViewingArea.ImageView} object.
     */
    public static void resetOverlay(ImageView source) {
        ((Viewer) source.getDataSource().getContext()).getSidePanel().getPixelReadout().clear();
    }
}

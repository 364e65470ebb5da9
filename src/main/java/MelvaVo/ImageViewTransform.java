/*
 * Holds the image parameters, slice-to-screen converter, inverted flag and scale of one view, all
 * fixed at construction, and converts points between screen, slice and world coordinates. Screen
 * and slice conversions are delegated to the converter. Slice and world conversions go to the
 * image parameters in their frame of reference. The screen-to-world methods chain the two steps,
 * and the panel size used for bounds checks also comes from the converter.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public class ImageViewTransform {
    private final ImageParameters imageParameters;
    private final SliceToScreenConverter converter;
    private final boolean inverted;
    private final double scale;

    public ImageViewTransform(ImageParameters imageParameters, SliceToScreenConverter converter, boolean inverted, double scale) {
        this.imageParameters = imageParameters;
        this.converter = converter;
        this.inverted = inverted;
        this.scale = scale;
    }

    public ImageParameters getImageParameters() {
        return imageParameters;
    }

    public Dimension getPanelSize() {
        return converter.getPanelSize();
    }

    public SliceToScreenConverter getConverter() {
        return converter;
    }

    public Point2D screenToSliceDisplacement(Point2D screenPoint) {
        return getConverter().convertScreenToSliceDisplacement(screenPoint);
    }

    public Point2D screenToSlicePoint(Point2D screenPoint) {
        return getConverter().convertScreenToSlicePoint(screenPoint);
    }

    public Point2D sliceToScreenDisplacement(Point2D slicePoint) {
        return getConverter().convertSliceToScreenDisplacement(slicePoint);
    }

    public Point2D sliceToScreenPoint(Point2D slicePoint) {
        return getConverter().convertSliceToScreenPoint(slicePoint);
    }

    public Point2D screenPointInPanel(Point2D slicePoint) {
        Point2D screenPoint = sliceToScreenPoint(slicePoint);
        Dimension panelSize = getPanelSize();
        // Bounds are half-open. With a 100 by 50 panel, (99, 49) is inside and (100, 10) is not,
        // so the second point returns null.
        boolean result = screenPoint.getX() >= 0 && screenPoint.getX() < panelSize.getWidth()
                && screenPoint.getY() >= 0 && screenPoint.getY() < panelSize.getHeight();
        return result ? screenPoint : null;
    }

    public static Point2D.Double toPixelCenter(Point2D pixelPoint) {
        // Moves a pixel's corner coordinate to its center, so (3, 4) becomes (3.5, 4.5);
        // fromPixelCenter subtracts the same half pixel.
        return new Point2D.Double(pixelPoint.getX() + 0.5, pixelPoint.getY() + 0.5);
    }

    public static Point2D.Double fromPixelCenter(Point2D centeredPoint) {
        return new Point2D.Double(centeredPoint.getX() - 0.5, centeredPoint.getY() - 0.5);
    }

    public Coordinate4D screenToWorld(Point2D screenPoint) {
        return sliceToWorld(screenToSlicePoint(screenPoint));
    }

    public Coordinate4D screenToWorldDisplacement(Point2D screenPoint) {
        // Subtracting the world position of the screen origin removes the translation, leaving the
        // world vector that a screen offset such as (10, 0) spans.
        return screenToWorld(screenPoint).minus(screenToWorld(new Point2D.Double(0, 0)));
    }

    public Point2D worldToScreen(Coordinate4D imagePoint) {
        return sliceToScreenPoint(worldToSlice(imagePoint));
    }

    public double distanceFromOrigin(Coordinate4D originPoint) {
        // Projects both the given point and the world zero coordinate to the screen and returns
        // their distance in screen pixels.
        Point2D point1 = worldToScreen(originPoint);
        Point2D point2 = worldToScreen(Coordinate4D.ZERO_COORD);
        return point1.distance(point2);
    }

    public Point2D worldToSlice(Coordinate4D worldCoordinate) {
        // The coordinate is tagged with the parameters' own frame of reference before it is
        // transformed.
        return imageParameters.transformWorldToSlice(new AbsoluteLocation(imageParameters.getFrameOfReference(), worldCoordinate));
    }

    public Coordinate4D sliceToWorld(Point2D slicePoint) {
        return imageParameters.transformSliceToWorld(slicePoint).getCoordinate4D();
    }

    public boolean isInverted() {
        return inverted;
    }

    public double getScale() {
        return scale;
    }
}

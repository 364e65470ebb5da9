/*
 * Overlay that draws a shadowed scale ruler sized from the current view transform. It finds the
 * horizontal and vertical scales by mapping points 1000 screen pixels apart into world space,
 * measuring their spatial distance and multiplying by the transform's scale. computeBounds asks
 * the ruler for its box in the panel. paintOverlay draws into the bounds last given to setBounds.
 */
package MelvaVo;

import com.syrobex.dcmtojpeg.lib.ScaleRuler;
import com.syrobex.dcmtojpeg.lib.ScaleRulerAxis;
import com.syrobex.dcmtojpeg.lib.ScaleRulerRulerStyle;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class ScaleRulerRenderer implements ViewTransformOverlay {
    private ScaleRuler ruler;
    private Rectangle bounds;
    /**
     * The sample points lie 1000 pixels from the origin along each axis, and the scale methods
     * divide by that offset.
     */
    private static final Point2D origin = new Point2D.Double(0, 0);
    private static final Point2D xAxisPoint = new Point2D.Double(1000, 0);
    private static final Point2D yAxisPoint = new Point2D.Double(0, 1000);

    public ScaleRulerRenderer(ScaleRulerAxis axis, Color color, double startPosition) {
        ruler = new ScaleRuler(ScaleRulerRulerStyle.SHADOWED, axis, color, startPosition);
    }

    public void setBounds(Rectangle inBounds) {
        // The Rectangle is copied, so later changes to the caller's Rectangle do not move the
        // ruler.
        bounds = new Rectangle(inBounds);
    }

    public void setColor(Color color) {
        ruler.setColor(color);
    }

    public void setMargin(int margin) {
        ruler.setMargin(margin);
    }

    public void setHorizontalRulerAtBottom(boolean setBottom) {
        ruler.setHorizontalRulerPositionToBottom(setBottom);
    }

    public void setVerticalRulerAtLeft(boolean setLeft) {
        ruler.setVerticalRulerPositionToLeft(setLeft);
    }

    @Override
    public Rectangle computeBounds(Graphics2D g, ImageViewTransform transform) {
        return ruler.getBoundingBox(transform.getPanelSize().width, transform.getPanelSize().height, horizontalScale(transform), verticalScale(transform));
    }

    @Override
    public void paintOverlay(Graphics2D g, ImageViewTransform transform) {
        // Nothing is drawn until setBounds has been called, and then only when the transform
        // reports inverted.
        if (bounds == null || !transform.isInverted()) {
            return;
        }
        final double horizontalScale = horizontalScale(transform);
        final double verticalScale = verticalScale(transform);
        ScaleFactor scaleFactor = ScaleFactor.getRenderingHint(g);
        // Applying the rendering hint's display scale factor to 1.0 gives its plain multiplier.
        final double scaleFactorValue = scaleFactor.scale(1.0);

        ruler.drawScales(g, bounds, horizontalScale, verticalScale, scaleFactorValue);
    }

    private double horizontalScale(ImageViewTransform transform) {
        final Coordinate4D world1 = transform.screenToWorld(origin);
        final Coordinate4D world2 = transform.screenToWorld(xAxisPoint);
        // This reduces to world distance per screen pixel times the transform scale. If the
        // 1000-pixel step spans 250 world units and the scale is 2, the result is 250 / 1000 * 2 =
        // 0.5. A zero distance gives 1 / Infinity, which is 0.
        return 1d / (xAxisPoint.getX() / world1.spatialDistanceFrom(world2)) * transform.getScale();
    }

    private double verticalScale(ImageViewTransform transform) {
        final Coordinate4D world1 = transform.screenToWorld(origin);
        final Coordinate4D world2 = transform.screenToWorld(yAxisPoint);
        // Same computation along the screen y axis.
        return 1d / (yAxisPoint.getY() / world1.spatialDistanceFrom(world2)) * transform.getScale();
    }
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base for measurements that carry a text label. The final template methods combine subclass
 * content hooks with label handling.
 */
public abstract class AbstractMeasurement extends Measurement {
    /**
     * Compared by reference to tell label drags from content handles.
     */
    public static final EditModeItem textOutlineHandle = new EditModeItem("measurement-text-outline", EditModeItem.TRANSLATE);



    /** Unit and label strings. */
    public static final String degreesUnit = "degrees";
    public static final String cmUnit = "cm";
    /**
     * Composed strings, e.g. "sq. cm" and "cubic pixels".
     */
    public static final String squareCmUnit = "sq. " + cmUnit;
    public static final String cubicCmUnit = "cubic " + cmUnit;
    public static final String pixelsUnit = "pixels";
    public static final String squarePixelsUnit = "sq. " + pixelsUnit;
    public static final String cubicPixelsUnit = "cubic " + pixelsUnit;
    public static final String angleLabel = "Angle";
    public static final String lengthLabel = "Length";
    public static final String volumeLabel = "Volume";
    public static final String areaLabel = "Area";
    public static final String sdLabel = "SD";
    public static final String meanLabel = "Mean";
    public static final String orthoLabel = "Ortho";
    public static final String refLabel = "Ref";
    public static final String referenceLabel = "Reference";
    public static final String angleWithLabel = angleLabel + " with ";

    private final ImageSeries series;
    private final ImageId imageId;

    private Coordinate4D anchorPoint = null;
    private final MeasurementTextAnnotation label;

    private Rectangle2D labelBounds;



    public AbstractMeasurement(final ImageSeries series, final ImageId imageId, final Coordinate4D anchorPoint) {
        this.series = series;
        this.imageId = imageId;

        // The label is still null while setAnchorPosition runs. The anchorPoint field stays null,
        // so the label is placed by computeAnchor until it is dragged.
        setAnchorPosition(anchorPoint);
        label = new MeasurementTextAnnotation(this, anchorPoint);
    }

    /**
     *  Copy constructor.
     */
    public AbstractMeasurement(final AbstractMeasurement copy) {
        super(copy);
        this.series = copy.series;
        this.imageId = copy.imageId;

        // The label is built from the copy's label, and the anchor is rebuilt as a new
        // Coordinate4D.
        label = new MeasurementTextAnnotation(this, copy.getLabelAnnotation());

        anchorPoint = (copy.anchorPoint != null) ? new Coordinate4D(copy.anchorPoint) : null;
    }

    public ImageSeries getSeries() {
        return series;
    }

    public ImageId getImageId() {
        return imageId;
    }

    public ImageParameters getImageParameters() {
        return series.getImageParameters(imageId);
    }

    /**
     * Finds anchor for this measurement, which the caller will treat as
     * a suggested anchor for any text label on the measurement.
     * @param g2d graphics context, may be null.
     * @param t screen transform.
     * @param labelWidth width of the text label bounds.
     * @param labelHeight height of the text label bounds.
     * @return anchor for label.
     */
    public abstract Coordinate4D computeAnchor(Graphics2D g2d, ImageViewTransform t, double labelWidth, double labelHeight);

    public abstract void drawContent(Graphics2D g2d, ImageViewTransform t);

    @Override
    public final void draw(final Graphics2D g2d, final ImageViewTransform t) {
        // Highlighting is passed on first, and layout precedes drawing so the label sits at its
        // current place; the label is drawn last, over the content.
        label.setHighlighted(isHighlighted());

        layoutLabel(g2d, t);
        drawContent(g2d, t);
        label.draw(g2d, t);
    }


    public abstract RenderableLayer drawMeasurement(Graphics2D g2d, ImageViewTransform t);

    @Override
    public final RenderableLayer measure(final Graphics2D g2d, final ImageViewTransform t) {

        final RenderableLayer layer = drawMeasurement(g2d, t);
        // A null context reuses the label bounds cached by the last draw; if nothing has been
        // drawn and no anchor is set, the label is not positioned.
        layoutLabel(null, t);
        layer.addRenderables(label.measure(g2d, t).getRenderables());

        return layer;
    }

    /**
     * Checks whether the specified real-space point is near the measurement
     * outline.
     * @param point real-space coordinate.
     * @param tolerance world-space distance tolerance for outline search.
     * @return true if point is on outline, false otherwise.
     */
    public abstract boolean isHitByContent(Coordinate4D point, double tolerance);

    @Override
    public final boolean isOnOutline(final Coordinate4D point, final double tolerance) {
        // A hit on either the content or the label counts as on the outline.
        return isHitByContent(point, tolerance) || label.isOnOutline(point, tolerance);
    }



    /**
     * Retrieves the position of the specified control point in real space.
     * @param hitResult control point.
     * @return real-space position.
     */
    public abstract Coordinate4D computeHandlePoint(EditModeItem hitResult);

    @Override
    public final Coordinate4D getPositionOf(final EditModeItem hitResult) {
        if (textOutlineHandle == hitResult) {
            // The label handle is resolved through the label's own outline point.
            return label.getPositionOf(TOOL_OUTLINE);
        }

        return computeHandlePoint(hitResult);
    }

    /**
     * Calculates this measurement's bounds, without annotations.
     * @param g2d graphics context.
     * @param t screen transform.
     * @return screen-space bounding rectangle.
     */
    public abstract Rectangle computeContentBounds(Graphics2D g2d, ImageViewTransform t);

    /**
     * Gets screen bounds of this measurement, including the annotation and
     * text label. Used to determine the invalidation region for this measurement.
     * @param g2d graphics context.
     * @param t screen transform.
     * @return screen-space bounding rectangle.
     */
    @Override
    public final Rectangle getBounds(final Graphics2D g2d, final ImageViewTransform t) {
        // Content and label bounds are united so a repaint covers both.
        return computeContentBounds(g2d, t).union(label.getBounds(g2d, t));
    }



    /**
     * Moves the active control point.
     * @param coord real-space position.
     */
    public abstract void moveContent(Coordinate4D coord);

    @Override
    public final void setPosition(final Coordinate4D coord) {
        final EditModeItem hitResult = getActiveControlPoint();
        // With no active control point, nothing moves.
        if (NO_CONTROL_POINT == hitResult) {
            return;
        }

        if (textOutlineHandle == hitResult) {
            dragLabel(coord);
        } else {
            moveContent(coord);
        }
    }

    /**
     * Called when this is selected or deselected.
     * @param selected true if this is selected, false otherwise.
     * @param holdMode  true if being selected due to alt key, false otherwise.
     * @see Measurement#setSelected
     */
    public void onStateChange(final boolean selected, final boolean holdMode) {
        // Override in subclasses as required.
    }

    @Override
    public final void setSelected(final boolean selected, final boolean holdMode) {
        // The superclass state is updated first, then the subclass hook, then the label.
        super.setSelected(selected, holdMode);
        onStateChange(selected, holdMode);
        label.setSelected(selected);
    }

    @Override
    public final boolean isDirty() {
        // Dirtiness is taken from the label alone.
        return label.isDirty();
    }

    /**
     * Updates current view information based on current image scroll position.
     * @param imageView image view to update.
     * @param forceUpdate true if view update should be performed irrespective of annotation visibility,
     *  false otherwise.
     */
    @Override
    public final void updateView(final ImageView imageView, final boolean forceUpdate) {
        if (isVisible()) {
            label.updateView(imageView, false);
        }
    }

    @Override
    public final void onRelease() {
        label.onRelease();
    }

    public void onHandleMoved(final EditModeItem hitResult, final Coordinate4D coord) {
        // Override in subclasses as required.
    }

    @Override
    public final void setActiveControlPoint(final EditModeItem hitResult, final Coordinate4D coord) {
        if (textOutlineHandle == hitResult) {
            // The label is activated only for its own handle; the subclass hook and the superclass
            // are always called.
            label.setActiveControlPoint(TOOL_OUTLINE, coord);
        }
        onHandleMoved(hitResult, coord);
        super.setActiveControlPoint(hitResult, coord);
    }

    public EditModeItem findContentHandle(final Coordinate4D point, final double tolerance) {
        return NO_CONTROL_POINT;
    }

    @Override
    public final EditModeItem locatePoint(final Coordinate4D point, final double tolerance) {
        // The label is tested first, so it wins where it overlaps the content; then subclass
        // handles, then the superclass fallback.
        if (label.isOnOutline(point, tolerance)) {
            return textOutlineHandle;
        }

        final EditModeItem hitResult = findContentHandle(point, tolerance);
        return hitResult != NO_CONTROL_POINT ? hitResult : super.locatePoint(point, tolerance);
    }

    public final void setLabelLines(final String[] lines) {
        label.setLines(lines);
    }

    public final String[] getLabelLines() {
        return label.copyLines();
    }

    public final String[] getLabelTexts() {
        return label.getLines();
    }

    public MeasurementTextAnnotation getLabelAnnotation() {
        return label;
    }

    public final Coordinate4D getAnchorPoint() {
        // Returns a new Coordinate4D built from the stored anchor, or null when none is set.
        return (anchorPoint != null) ? new Coordinate4D(anchorPoint) : null;
    }

    public final void setAnchorPoint(final Coordinate4D anchorPoint) {
        // Null clears manual placement, returning the label to computeAnchor.
        this.anchorPoint = anchorPoint;
    }

    private void dragLabel(final Coordinate4D coord) {
        label.translate(coord);

        final Coordinate4D labelPosition = label.getPosition();
        final Coordinate4D lineHandlePosition = getPosition();
        // Stored as an offset from the measurement position so the label follows it. A label at
        // (40, 10) with the position at (30, 0) stores (10, 10); a later position of (50, 5)
        // places the label at (60, 15).
        setAnchorPoint(labelPosition.minus(lineHandlePosition));
    }

    /**
     * Places the text label near the appropriate place in this measurement.
     * @param g2d graphics context.
     * @param t screen transform.
     */
    private void layoutLabel(final Graphics2D g2d, final ImageViewTransform t) {
        // Text bounds are recomputed only when a graphics context is given; otherwise the cached
        // bounds are used.
        if (g2d != null) {
            labelBounds = label.computeTextBounds(g2d, t);
        }

        Coordinate4D labelAnchorPoint = null;
        if (anchorPoint != null) {
            Coordinate4D lineHandlePosition = getPosition();
            labelAnchorPoint = anchorPoint.plus(lineHandlePosition);
        } else if (labelBounds != null) {
            // A dragged (stored) anchor takes priority over the subclass suggestion.
            labelAnchorPoint = computeAnchor(g2d, t, labelBounds.getWidth(), labelBounds.getHeight());
        }
        if (labelAnchorPoint != null) {
            label.setAnchorPosition(labelAnchorPoint);
        }
    }





    /**
     * Gets a value indicating whether this measurement has valid data,
     * such that its result text should be displayed.
     * @return true if the measurement should display results, false otherwise.
     */
    public boolean isAvailable() {
        return series.isMagnificationCalibrated(imageId);
    }

    public double getValue() {
        return series.getMagnificationFactor(imageId);
    }

    public final void drawMarker(final Graphics2D g2d, final Point2D point) {
        final float lineWidth = Measurement.getScaledLineWidth(g2d);
        // The handle size follows the scaled line width.
        GraphicsUtilities.fillSquare(g2d, point.getX(), point.getY(), getHandleSize(lineWidth));
    }

    public final void drawHandle(final Graphics2D g2d, final ImageViewTransform t, final EditModeItem hitResult) {
        // Goes through getPositionOf, so the label handle is drawn at the label's position.
        drawMarker(g2d, t.worldToScreen(getPositionOf(hitResult)));
    }
}

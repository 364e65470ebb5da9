/*
 * Spine label annotation made of a cross-hair marker at the anchor position and a text box,
 * showing the spine label's name, placed at an offset from the marker. It keeps two offsets, one
 * for sagittal views and one for all others, and each draw records which orientation applies
 * before placing the text. Nothing is drawn in axial views or when the marker is away from the
 * image plane. In sagittal views the marker can be dragged and changes go to the
 * ViewStateListener; in other views reports made through getEffectiveListener go to a no-op
 * listener. With auto-hide on, selecting the annotation starts a delay on a shared timer that
 * clears the pending hide task.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class SpineLabelAnnotation extends AbstractOverlay implements SpineLabelingSource, FilterResult {
    private static final int CROSS_HALF_SIZE = 4;
    /**
     * Two screen points 1000 pixels apart on the x axis; getPixelsPerMm maps both into world space
     * to measure the view scale.
     */
    private static final Point2D ORIGIN = new Point2D.Double(0.0, 0.0);
    private static final Point2D REFERENCE_POINT = new Point2D.Double(1000.0, 0.0);
    /**
     * Delay before HideLabelTask fires after a selection while auto-hide is on.
     */
    private static final long HIDE_DELAY_MS = 2500;
    /**
     * One java.util.Timer thread shared by all instances; its tasks call back onto the Swing event
     * thread.
     */
    private static final Timer HIDE_TIMER = new Timer();
    public static final ViewStateListener NO_OP_LISTENER = new NoOpViewStateListener();
    /**
     * The only control point this annotation exposes; dragging it moves the text box, not the
     * marker.
     */
    private static final EditModeItem OUTLINE_HANDLE = new EditModeItem("spine-label-outline", EditModeItem.TRANSLATE);
    private final TextAnnotation label;
    private PointHandler labelMode;
    /**
     * Starts as the no-op listener; handle replaces it with a real one.
     */
    private ViewStateListener listener = NO_OP_LISTENER;
    /**
     * Package-visible because HideLabelTask reads it when the hide delay ends.
     */
    PlaneLineLayer style;
    private boolean visible = true;
    private boolean sagittal = true;
    /**
     * Non-null while a hide is pending; HideLabelTask sets it back to null on the event thread.
     */
    TimerTask hideTask;
    private final boolean forceDefaultAnchor = false;
    private SpineLabel spine;
    private Coordinate4D sagittalOffset;
    private Coordinate4D defaultOffset;
    /**
     * When true, the first sagittal draw centres the text box on the sagittal offset and reports
     * the result.
     */
    private boolean needsRedraw;
    private boolean autoHide;
    /**
     * Set only by a draw in which the marker was visible; isOnOutline returns false until then.
     */
    private ImageViewTransform lastView;

    /**
     * Full public constructor; it turns on the one-off centring of the text box at the next
     * sagittal draw.
     */
    public SpineLabelAnnotation(Coordinate4D atThis, SpineLabel spineLabel, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2, PointHandler usingThis, ViewStateListener notifying, PlaneLineLayer showingTheLabelAt, boolean autoHides) {
        this(atThis, spineLabel, withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2, usingThis, notifying, showingTheLabelAt, autoHides, true);
    }

    /**
     * Uses no point handler, the no-op listener, no layer, no auto-hide and no deferred centring.
     */
    public SpineLabelAnnotation(Coordinate4D atThis, SpineLabel spineLabel, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2) {
        this(atThis, spineLabel, withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2, PointHandler.NONE, NO_OP_LISTENER, null, false, false);
    }

    /**
     * Passes the one offset object as both the sagittal and the default offset, so both fields
     * share it until one is replaced.
     */
    public SpineLabelAnnotation(Coordinate4D atThis, SpineLabel spineLabel, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker) {
        this(atThis, spineLabel, withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, PointHandler.NONE, NO_OP_LISTENER, null, false, false);
    }

    /**
     * The label starts at an empty coordinate; its real anchor is set by syncLabelPosition during
     * draw or updateOffsets.
     */
    private SpineLabelAnnotation(Coordinate4D atThis, SpineLabel spineLabel, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2, PointHandler usingThis, ViewStateListener notifying, PlaneLineLayer showingTheLabelAt, boolean autoHides, boolean needsRedraw) {
        setAnchorPosition(atThis);
        spine = spineLabel;
        sagittalOffset = withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker;
        defaultOffset = withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2;
        labelMode = usingThis;
        listener = notifying;
        style = showingTheLabelAt;
        autoHide = autoHides;
        this.needsRedraw = needsRedraw;
        label = new TextAnnotation(new Coordinate4D(), new String[]{spineLabel.getName()}, false);
        setVisible(true);
    }

    /**
     * Copies the label and both offsets, and resets the point handler to NONE. Listener, layer and
     * auto-hide take their field defaults, so the copy reports changes only to the no-op listener.
     */
    public SpineLabelAnnotation(SpineLabelAnnotation other) {
        super(other);
        this.spine = other.spine;
        this.label = (TextAnnotation) other.label.copy();
        this.sagittalOffset = new Coordinate4D(other.sagittalOffset);
        this.defaultOffset = new Coordinate4D(other.defaultOffset);
        this.labelMode = PointHandler.NONE;
    }

    /**
     * True only while both the point handler and the listener are still the do-nothing defaults.
     */
    @Override
    public boolean isLabelingEnabled() {
        return labelMode == PointHandler.NONE && listener == NO_OP_LISTENER;
    }

    @Override
    public void handle(PointHandler handleIt, ViewStateListener notifying, PlaneLineLayer showingTheLabelAt,
            ImageLayerRenderer rendering) {
        listener = notifying;
        labelMode = handleIt;
        style = showingTheLabelAt;
    }

    @Override
    public void onDeselect() {
        // Cancelling first means no hide task fires after the annotation is deselected.
        cancelHide();
        // Uses the stored listener directly, so the report is sent even in non-sagittal views.
        listener.onCoordinate(getSpineLabelState());
    }

    /**
     * Builds a new coordinate that takes x from the default offset and y and z from the sagittal
     * offset.
     */
    public Coordinate4D getLabelAnchor() {
        return new Coordinate4D(defaultOffset.getX(), sagittalOffset.getY(), sagittalOffset.getZ());
    }

    /**
     * Returns the live offset; updateLabelPosition mutates this same object in place.
     */
    public Coordinate4D getSagittalOffset() {
        return sagittalOffset;
    }

    public Coordinate4D getDefaultOffset() {
        return defaultOffset;
    }

    @Override
    public Measurement copy() {
        return new SpineLabelAnnotation(this);
    }

    @Override
    public boolean isSnapEnabled() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        // Depends on the orientation and visibility recorded by the last draw.
        return isSagittal() && visible;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        label.setHighlighted(highlighted);
    }

    /**
     * Replaces the anchor and both offsets, repositions the text box, and cancels any pending
     * centring so draw does not shift the new offset.
     */
    public void updateOffsets(Coordinate4D atThis, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker, Coordinate4D withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2) {
        setAnchorPosition(atThis);
        sagittalOffset = withLabelBoxAtThisPixelDistanceInThe_X_DirectionFromTheLabel_AndTheMarker;
        defaultOffset = withLabelBoxAtThisPixelDistanceInThe_X_and_Y_DirectionsFromTheLabel_AndTheMarker2;
        syncLabelPosition();
        needsRedraw = false;
    }

    @Override
    public SpineLabel getSpineLabelState() {
        return spine;
    }

    @Override
    public void setSpineLabelState(SpineLabel setThe) {
        this.spine = setThe;
        // Also changes the text shown in the box to the new label's name.
        label.setLines(new String[]{setThe.getName()});
    }

    @Override
    public RenderableLayer measure(Graphics2D measure, ImageViewTransform using) {
        ImageParameters parameters = using.getImageParameters();
        RenderableLayer fixedCoordinateMapper = new RenderableLayer(getPosition());
        if (isVisibleInView(parameters, using.getScale())) {
            addCrossHairs(fixedCoordinateMapper, using);
            Iterator it2 = label.measure(measure, using).getRenderables().iterator();
            while (it2.hasNext()) {
                RenderableObject r = (RenderableObject) it2.next();
                fixedCoordinateMapper.addRenderable(r);
            }
            fixedCoordinateMapper.setSelected(isSelected());
            fixedCoordinateMapper.setHighlighted(isHighlighted());
        }
        return fixedCoordinateMapper;
    }

    /**
     * Builds each arm in screen space, 8 pixels long and centred on the projected marker, then
     * maps the ends back to slice points so the cross keeps its on-screen size at any zoom. For
     * example, a marker at screen (100, 50) gives a horizontal line from (96, 50) to (104, 50).
     */
    private void addCrossHairs(RenderableLayer mapper, ImageViewTransform using) {
        Point2D atWorldPoint = using.worldToScreen(getPosition());
        Polyline leftToRightLine = createLine(new Point2D.Double(atWorldPoint.getX() - 4.0, atWorldPoint.getY()), new Point2D.Double(atWorldPoint.getX() + 4.0, atWorldPoint.getY()), using);
        Polyline topToBottomLine = createLine(new Point2D.Double(atWorldPoint.getX(), atWorldPoint.getY() - 4.0), new Point2D.Double(atWorldPoint.getX(), atWorldPoint.getY() + 4.0), using);
        mapper.addRenderable(leftToRightLine);
        mapper.addRenderable(topToBottomLine);
    }

    private Polyline createLine(Point2D start, Point2D end, ImageViewTransform using) {
        Polyline crossHair = new Polyline(2);
        crossHair.add(using.screenToSlicePoint(start));
        crossHair.add(using.screenToSlicePoint(end));
        return crossHair;
    }

    @Override
    public void draw(Graphics2D drawing, ImageViewTransform using) {
        ImageParameters parameters = using.getImageParameters();
        visible = isVisibleInView(parameters, using.getScale());
        if (!visible) {
            return;
        }
        lastView = using;
        sagittal = ViewOrientation.isViewOrientation(parameters.getNormalVector(), ViewOrientation.SAGITTAL);
        if (needsRedraw) {
            updateLabelPosition(drawing, using);
        }
        syncLabelPosition();
        // With auto-hide on, the cross-hair layer is drawn only while the annotation is
        // highlighted or a hide is pending; the label.draw call below runs either way.
        if (shouldShowLabel()) {
            drawLabelAndOutline(drawing, using);
        }
        label.draw(drawing, using);
    }

    private boolean shouldShowLabel() {
        if (!autoHide) {
            return true;
        }
        return isHighlighted() || isHideScheduled();
    }

    private boolean isHideScheduled() {
        return hideTask != null;
    }

    private void drawLabelAndOutline(Graphics2D drawing, ImageViewTransform using) {
        setupGraphics(drawing);
        measure(drawing, using).draw(drawing, using);
    }

    /**
     * Does nothing outside sagittal views, so needsRedraw stays true and a later sagittal draw
     * retries. Shifts the sagittal offset by minus half the text width and plus half its height in
     * screen pixels, converted into a world displacement. For example, a 60×20 box moves by (-30,
     * +10) pixels; the new offset is then reported.
     */
    private void updateLabelPosition(Graphics2D drawing, ImageViewTransform using) {
        if (!sagittal) {
            return;
        }
        needsRedraw = false;
        syncLabelPosition();
        Rectangle2D bounds = label.computeTextBounds(drawing, using);
        Coordinate4D atThisPixelDistanceFromTheAnchorPoint = using.screenToWorldDisplacement(new Point2D.Double(-bounds.getWidth() / 2.0, bounds.getHeight() / 2.0));
        // Mutates the offset object in place, so an offset shared with defaultOffset moves as
        // well.
        sagittalOffset.plusEquals(atThisPixelDistanceFromTheAnchorPoint);
        getEffectiveListener().onCoordinateSelected(getSpineLabelState(), sagittalOffset);
    }

    /**
     * Text anchor equals the marker position plus the offset for the current orientation; the
     * position is copied first so the marker itself does not move.
     */
    private void syncLabelPosition() {
        Coordinate4D down = new Coordinate4D(getPosition());
        down.plusEquals(sagittal ? sagittalOffset : defaultOffset);
        label.setAnchorPosition(down);
    }

    /**
     * Draws a cyan circle around the projected marker, using the radius from getRadiusInPixels.
     */
    private void drawRadiusMarker(Graphics2D drawing, ImageViewTransform using) {
        Point2D atWorldPoint = using.worldToScreen(getPosition());
        int radius = getRadiusInPixels(using);
        drawing.setColor(Color.CYAN);
        drawing.drawOval(((int) atWorldPoint.getX()) - radius, ((int) atWorldPoint.getY()) - radius, radius * 2, radius * 2);
    }

    private int getRadiusInPixels(ImageViewTransform using) {
        double pixelsPerMm = getPixelsPerMm(using);
        // Divides the spine's typical radius by getPixelsPerMm and truncates toward zero, so any
        // result below 1 becomes 0.
        return (int) (getSpineRadius() / pixelsPerMm);
    }

    private double getSpineRadius() {
        return spine.getTypicalRadius();
    }

    /**
     * If screen x=0 and x=1000 map to world points D apart, the result is D/1000 times the view
     * scale; for example, D = 250 and scale 2 give 0.5.
     */
    private double getPixelsPerMm(ImageViewTransform using) {
        Coordinate4D screenOrigin = using.screenToWorld(ORIGIN);
        Coordinate4D screenReference = using.screenToWorld(REFERENCE_POINT);
        return (1.0 / (REFERENCE_POINT.getX() / screenOrigin.spatialDistanceFrom(screenReference))) * using.getScale();
    }

    @Override
    public void updateView(ImageView useThis, boolean alreadyUpdated) {
        // Returns without action when the caller reports the view as already updated. Otherwise it
        // passes the text label's screen position to the point handler, which is NONE outside
        // sagittal views.
        if (alreadyUpdated) {
            return;
        }
        ImageViewTransform mapping = useThis.getRenderContext().createScreenTransform();
        Coordinate4D worldPoint = label.getPosition();
        getEffectiveLabelMode().handlePoint(this, useThis, mapping.worldToScreen(worldPoint));
    }

    @Override
    public void onRelease() {
    }

    /**
     * Turning auto-hide off cancels a pending hide; turning it on schedules nothing until the next
     * selection change.
     */
    public void setAutoHide(boolean hidden) {
        this.autoHide = hidden;
        if (!hidden) {
            cancelHide();
        }
    }

    @Override
    public void setSelected(boolean selected, boolean notifying) {
        super.setSelected(selected, notifying);
        label.setSelected(selected);
        // With auto-hide on, selecting restarts the hide countdown and deselecting cancels it.
        if (autoHide) {
            scheduleOrCancelHide(selected);
        }
    }

    private void scheduleOrCancelHide(boolean scheduledOrCancelled) {
        if (scheduledOrCancelled) {
            scheduleHide();
        } else {
            cancelHide();
        }
    }

    private void cancelHide() {
        if (hideTask == null) {
            return;
        }
        hideTask.cancel();
        hideTask = null;
    }

    /**
     * Cancels any earlier task first so at most one hide is pending per annotation. A fresh task
     * is created each time because a cancelled TimerTask cannot be scheduled again.
     */
    private void scheduleHide() {
        cancelHide();
        hideTask = createHideTask();
        HIDE_TIMER.schedule(hideTask, HIDE_DELAY_MS);
    }

    private TimerTask createHideTask() {
        return new HideLabelTask(this);
    }

    @Override
    public void setPosition(Coordinate4D atThis) {
        EditModeItem active = getActiveControlPoint();
        if (active == NO_CONTROL_POINT) {
            return;
        }
        if (OUTLINE_HANDLE == active) {
            moveLabel(atThis);
            if (sagittal) {
                getEffectiveListener().onCoordinateSelected(getSpineLabelState(), sagittalOffset);
            } else {
                getEffectiveListener().onSecondCoordinateChanged(getSpineLabelState(), defaultOffset);
            }
        } else if (isSagittal()) {
            translate(atThis);
            getEffectiveListener().onCoordinateChanged(getSpineLabelState(), getPosition());
        }
    }

    /**
     * The new offset equals the outline position minus the marker position, stored for the current
     * orientation. For example, outline (30,40,0) and marker (10,10,0) give (20,30,0). The field
     * is replaced, not mutated, so a shared offset object is split.
     */
    private void moveLabel(Coordinate4D to) {
        label.setPosition(to);
        Coordinate4D currentBoxPosition = new Coordinate4D(label.getPositionOf(TOOL_OUTLINE));
        currentBoxPosition.minusEquals(getPosition());
        if (sagittal) {
            sagittalOffset = currentBoxPosition;
        } else {
            defaultOffset = currentBoxPosition;
        }
    }

    @Override
    public Rectangle getBounds(Graphics2D renderer, ImageViewTransform viewTransform) {
        Point2D screenOrigin = viewTransform.worldToScreen(getPosition());
        float stroke = getScaledLineWidth(renderer);
        int minSpatialX = (int) Math.floor(screenOrigin.getX() - (4.0f + stroke));
        int minSpatialY = (int) Math.floor(screenOrigin.getY() - (4.0f + stroke));
        int maxSpatialX = (int) Math.ceil(screenOrigin.getX() + 4.0d + stroke);
        int maxSpatialY = (int) Math.ceil(screenOrigin.getY() + 4.0d + stroke);
        return new Rectangle(minSpatialX, minSpatialY, (maxSpatialX - minSpatialX) + 1, (maxSpatialY - minSpatialY) + 1).union(label.getBounds(renderer, viewTransform));
    }

    @Override
    public boolean isOnOutline(Coordinate4D nearMe, double toleranceForNearness) {
        if (!visible || lastView == null) {
            return false;
        }
        if (label.isOnOutline(nearMe, toleranceForNearness)) {
            return true;
        }
        if (!isSagittal()) {
            return false;
        }
        return isWithinRadius(nearMe);
    }

    private boolean isWithinRadius(Coordinate4D point) {
        return point.spatialDistanceFrom(getPosition()) < getSpineRadius();
    }

    private boolean isSagittal() {
        return sagittal;
    }

    @Override
    public int getControlPointCount() {
        return 1;
    }

    @Override
    public EditModeItem getControlPoint(int at) {
        return OUTLINE_HANDLE;
    }

    @Override
    public Coordinate4D getPositionOf(EditModeItem on) {
        if (OUTLINE_HANDLE == on) {
            return label.getPositionOf(TOOL_OUTLINE);
        }
        return getPosition();
    }

    @Override
    public void setActiveControlPoint(EditModeItem toThis, Coordinate4D animator) {
        if (OUTLINE_HANDLE == toThis) {
            label.setActiveControlPoint(TOOL_OUTLINE, animator);
        }
        super.setActiveControlPoint(toThis, animator);
    }

    @Override
    public EditModeItem locatePoint(Coordinate4D wherePointMustNearOutline, double howClose) {
        if (!visible) {
            return NO_CONTROL_POINT;
        }
        if (label.isOnOutline(wherePointMustNearOutline, howClose)) {
            return OUTLINE_HANDLE;
        }
        if (isSagittal()) {
            return super.locatePoint(wherePointMustNearOutline, howClose);
        }
        return NO_CONTROL_POINT;
    }

    /**
     * Hidden in axial views at any depth; otherwise visible only when ViewportGeometry judges the
     * marker to be near the current image plane at this scale.
     */
    private boolean isVisibleInView(ImageParameters parameters, double scale) {
        if (ViewOrientation.isViewOrientation(parameters.getNormalVector(), ViewOrientation.AXIAL)) {
            return false;
        }
        return ViewportGeometry.isNearImagePlane(getPosition(), parameters, scale);
    }

    private PointHandler getEffectiveLabelMode() {
        // Outside sagittal views, point handling goes to NONE and change reports go to the no-op
        // listener.
        return isSagittal() ? labelMode : PointHandler.NONE;
    }

    private ViewStateListener getEffectiveListener() {
        return isSagittal() ? listener : NO_OP_LISTENER;
    }

    @Override
    public TextAnnotation getSpineLabelInfo() {
        return label;
    }

    @Override
    public String describe() {
        return super.describe() + getSpineLabelState() + " Sagittal label offset: " + formatCoordinate(sagittalOffset) + " Default label offset: " + formatCoordinate(defaultOffset);
    }

    @Override
    public String getName() {
        return "Label and marker spine annotation";
    }

    @Override
    public void moveTo(Coordinate4D pivot) {
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D p) {
        return p;
    }

    @Override
    public boolean isUsable() {
        if (isDirty()) {
            return true;
        }
        return false;
    }

    @Override
    public LabelingPositionMode getLabelingPositionMode() {
        return LabelingPositionMode.LABEL_AND_MARKER;
    }
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Label-only spine annotation: the spine label's name drawn at the labelled point, with no marker.
 * A click on the label goes to the point handler (the layer offers the other labels there);
 * dragging the label moves the point and tells the listener. A label read from a saved state has
 * no handler and a no-op listener until a labeling layer binds it with update.
 */
public class LabelRecord extends AbstractOverlay implements SpineLabelingSource {
    private final TextAnnotation label;
    private SpineLabel spine;
    private PointHandler handler;
    private CoordinateListener listener;
    private boolean visible = true;

    public LabelRecord(Coordinate4D position, SpineLabel spineLabel) {
        // Unbound: isLabelingEnabled is true until update binds the label.
        this(position, spineLabel, PointHandler.NONE, SpineLabelAnnotation.NO_OP_LISTENER);
    }

    public LabelRecord(Coordinate4D position, SpineLabel spineLabel, PointHandler handler, CoordinateListener listener) {
        // The text starts at a fresh coordinate; setAnchorPosition below moves it to the point.
        label = new TextAnnotation(new Coordinate4D(), new String[]{spineLabel.getName()}, false);
        // label must already exist, because the override moves it too.
        setAnchorPosition(position);
        spine = spineLabel;
        this.handler = handler;
        this.listener = listener;
        setVisible(true);
    }

    /**
     * The copy is unbound: no handler and a no-op listener.
     */
    public LabelRecord(LabelRecord other) {
        super(other);
        // The text is copied so the copy can be moved or relabeled on its own; the spine label is
        // shared.
        label = (TextAnnotation) other.label.copy();
        spine = other.spine;
        handler = PointHandler.NONE;
        listener = SpineLabelAnnotation.NO_OP_LISTENER;
    }

    /**
     * Binds the label to a layer's click handler and listener.
     */
    public void update(PointHandler handler, CoordinateListener listener) {
        this.handler = handler;
        // After this, isLabelingEnabled is false unless NONE and the no-op listener are passed
        // again.
        this.listener = listener;
    }

    @Override
    public Measurement copy() {
        return new LabelRecord(this);
    }

    @Override
    public void setAnchorPosition(Coordinate4D position) {
        super.setAnchorPosition(position);
        label.setAnchorPosition(position);
    }

    @Override
    public SpineLabel getSpineLabelState() {
        return spine;
    }

    @Override
    public void setSpineLabelState(SpineLabel spineLabel) {
        this.spine = spineLabel;
        label.setLines(new String[]{spineLabel.getName()});
    }

    @Override
    public TextAnnotation getSpineLabelInfo() {
        return label;
    }

    @Override
    public LabelingPositionMode getLabelingPositionMode() {
        return LabelingPositionMode.LABEL_ONLY;
    }

    @Override
    public boolean isLabelingEnabled() {
        // True only while no layer has bound the label.
        return handler == PointHandler.NONE && listener == SpineLabelAnnotation.NO_OP_LISTENER;
    }

    /**
     * Called when the label is removed from the image: the listener drops it.
     */
    @Override
    public void onDeselect() {
        // An unbound label's no-op listener ignores this.
        listener.onCoordinate(spine);
    }

    @Override
    public void draw(Graphics2D g, ImageViewTransform t) {
        // Keeps the visibility from the last draw; isOnOutline uses it, so clicks on a hidden
        // label miss.
        visible = isVisibleInView(t.getImageParameters(), t.getScale());
        if (visible) {
            label.draw(g, t);
        }
    }

    @Override
    public RenderableLayer measure(Graphics2D g, ImageViewTransform t) {
        if (!isVisibleInView(t.getImageParameters(), t.getScale())) {
            // A hidden label measures as its point alone.
            return new RenderableLayer(getPosition());
        }
        return label.measure(g, t);
    }

    @Override
    public Rectangle getBounds(Graphics2D g, ImageViewTransform t) {
        return label.getBounds(g, t);
    }

    @Override
    public boolean isOnOutline(Coordinate4D position, double tolerance) {
        // Before the first draw, visible is true.
        return visible && label.isOnOutline(position, tolerance);
    }

    @Override
    public int getControlPointCount() {
        // One control point, the whole text, standing for the labelled point.
        return 1;
    }

    @Override
    public EditModeItem getControlPoint(int index) {
        return TOOL_OUTLINE;
    }

    @Override
    public Coordinate4D getPositionOf(EditModeItem controlPoint) {
        return getPosition();
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D position) {
        // Positions are taken as given, with no projection onto the image plane.
        return position;
    }

    /**
     * Dragging moves the labelled point; the listener hears of each move.
     */
    @Override
    public void setPosition(Coordinate4D position) {
        // Only a drag that grabbed the control point moves the label.
        if (getActiveControlPoint() == NO_CONTROL_POINT) {
            return;
        }
        translate(position);
        // The listener gets the position after the move.
        listener.onCoordinateChanged(spine, getPosition());
    }

    /**
     * The label only moves through setPosition.
     */
    @Override
    public void moveTo(Coordinate4D position) {
    }

    @Override
    public void updateView(ImageView view, boolean alreadyUpdated) {
        // When the view was already updated, the handler is not called again.
        if (alreadyUpdated) {
            return;
        }
        ImageViewTransform mapping = view.getRenderContext().createScreenTransform();
        // The handler gets the labelled point in this view's screen coordinates.
        handler.handlePoint(this, view, mapping.worldToScreen(getPosition()));
    }

    @Override
    public void setSelected(boolean selected, boolean clearControlPoint) {
        super.setSelected(selected, clearControlPoint);
        // The text's selection is kept in step with the annotation's, as is its highlight below.
        label.setSelected(selected);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        label.setHighlighted(highlighted);
    }

    @Override
    public boolean isUsable() {
        // Usable only once it has changed.
        return isDirty();
    }

    @Override
    public String getName() {
        return "Label only spine annotation";
    }

    @Override
    public String describe() {
        // The base description followed by the spine label.
        return super.describe() + getSpineLabelState();
    }

    /**
     * As the label and marker annotation: never shown in axial views, else only near the plane.
     */
    private boolean isVisibleInView(ImageParameters parameters, double scale) {
        // The axial check comes first, so an axial view hides the label however close it is to the
        // plane.
        if (ViewOrientation.isViewOrientation(parameters.getNormalVector(), ViewOrientation.AXIAL)) {
            return false;
        }
        return ViewportGeometry.isNearImagePlane(getPosition(), parameters, scale);
    }
}

/*
 * Models an arrow annotation as a center position plus a half-span vector, so the start is the
 * center minus the vector and the end is the center plus it. An arrow made from only a start point
 * stays hidden until moveTo places its end. After that, setPosition either moves one handle, which
 * recomputes both the vector and the center, or translates the whole arrow when the outline is
 * active. Drawing converts both ends to screen space and builds a chevron head and a line as
 * polylines in slice space, and getBounds measures those same polylines.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

public class ArrowAnnotation extends AbstractOverlay {
    /**
     * The order in HANDLES fixes the control-point indices: 0 is the start handle and 1 is the end
     * handle, and getControlPoint throws for any other index because ImmutableList.get does.
     */
    private static final EditModeItem START_HANDLE = new EditModeItem("start point", EditModeItem.RESHAPE);
    private static final EditModeItem END_HANDLE = new EditModeItem("end point", EditModeItem.RESHAPE);
    private static final ImmutableList<EditModeItem> HANDLES = ImmutableList.of(START_HANDLE, END_HANDLE);
    /**
     * Length in screen pixels of each wing of the arrow head before panel scaling; createArrowHead
     * splits it into equal along-line and sideways parts of about 7.07 each.
     */
    private static final double ARROW_HEAD_SIZE = 10.0;
    /**
     * Half of the start-to-end offset, measured from the center that getPosition returns; for
     * start (0,0) and end (4,2) it is (2,1), with the center at (2,1).
     */
    private Coordinate4D vector;
    private Rectangle2D textBounds;
    private String text;
    private double scale;
    private boolean flipArrowHead;

    /**
     * Starts with a zero vector and hidden, so start and end coincide and isUsable stays false
     * until moveTo sets the end point.
     */
    public ArrowAnnotation(Coordinate4D startPoint) {
        this(startPoint, Coordinate4D.ZERO_COORD, false);
    }

    public ArrowAnnotation(Coordinate4D startPoint, Coordinate4D vector) {
        this(startPoint, vector, true);
    }

    /**
     * The end handle is made active so that the first setPosition call, made by moveTo, moves the
     * end and leaves the start fixed.
     */
    private ArrowAnnotation(Coordinate4D startPoint, Coordinate4D vector, boolean isUsable) {
        setAnchorPosition(startPoint);
        setActiveControlPoint(END_HANDLE);
        setVisible(isUsable);
        // Copied so that later in-place updates of the vector never write into the caller's
        // coordinate.
        this.vector = new Coordinate4D(vector);
        this.textBounds = new Rectangle();
        this.text = "";
        this.scale = 1.0;
        this.flipArrowHead = true;
    }

    /**
     * Copies the vector and text bounds into new objects so that editing the copy cannot reshape
     * this arrow.
     */
    public ArrowAnnotation(ArrowAnnotation annotation) {
        super(annotation);
        this.vector = new Coordinate4D(annotation.vector);
        this.textBounds = copyRectangle(annotation.textBounds);
        this.text = annotation.text;
        this.scale = annotation.scale;
        this.flipArrowHead = annotation.flipArrowHead;
    }

    @Override
    public Measurement copy() {
        return new ArrowAnnotation(this);
    }

    /**
     * Returns a copy of the half-span, so callers cannot alter the arrow; getFullVector gives the
     * whole start-to-end offset.
     */
    public Coordinate4D getVector() {
        return new Coordinate4D(vector);
    }

    public void setFlipArrowHead(boolean isArrowHeadFlipped) {
        flipArrowHead = isArrowHeadFlipped;
    }

    @Override
    public int getControlPointCount() {
        return HANDLES.size();
    }

    @Override
    public EditModeItem getControlPoint(int i) {
        return HANDLES.get(i);
    }

    /**
     * Valid only while the arrow is still hidden, as right after the one-argument constructor. It
     * moves the active end handle, shows the arrow, and makes the outline active so that later
     * setPosition calls translate the arrow.
     */
    @Override
    public void moveTo(Coordinate4D someOrigin) {
        if (isVisible()) {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }

        setPosition(someOrigin);
        setVisible(true);
        setActiveControlPoint(TOOL_OUTLINE);
    }

    /**
     * Moves whatever part is active: nothing for no control point, the whole arrow for the
     * outline, or one end for a handle while the other end stays put.
     */
    @Override
    public void setPosition(Coordinate4D pos) {
        EditModeItem item = getActiveControlPoint();
        if (item == NO_CONTROL_POINT) {
            return;
        } else if (item == TOOL_OUTLINE) {
            translate(pos);
            return;
        }

        Coordinate4D start = getStartPoint();
        Coordinate4D end = getEndPoint();

        if (item == START_HANDLE) {
            if (pos.equals(start)) {
                return;
            }
            start = pos;
        } else if (item == END_HANDLE) {
            if (pos.equals(end)) {
                return;
            }
            end = pos;
        } else {
            return;
        }

        // Recomputes the half-span from the new ends: with the start moved to (2,4) and the end at
        // (4,2), the vector becomes ((4-2)/2, (2-4)/2) = (1,-1).
        vector.set(end);
        vector.minusEquals(start);
        vector.timesEquals(0.5);

        // Writes the midpoint, (3,3) in the example above, into the coordinate that getPosition
        // returns, so the center and vector again reproduce both ends.
        Coordinate4D position = getPosition();
        position.set(start);
        position.plusEquals(end);
        position.timesEquals(0.5);
    }

    /**
     * Any item other than the two handles, including the outline, resolves to the center.
     */
    @Override
    public Coordinate4D getPositionOf(EditModeItem controlPoint) {
        if (controlPoint == START_HANDLE) {
            return getStartPoint();
        } else if (controlPoint == END_HANDLE) {
            return getEndPoint();
        } else {
            return getPosition();
        }
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D pos) {
        return pointAt(projectionParameter(pos));
    }

    public Coordinate4D getStartPoint() {
        Coordinate4D ret = new Coordinate4D(this.getPosition());
        ret.minusEquals(this.vector);
        return ret;
    }

    public Coordinate4D getEndPoint() {
        Coordinate4D ret = new Coordinate4D(this.getPosition());
        ret.plusEquals(this.vector);
        return ret;
    }

    /**
     * Twice the stored half-span, which is the full offset from start to end.
     */
    public Coordinate4D getFullVector() {
        Coordinate4D full = new Coordinate4D(this.vector);
        full.timesEquals(2.0d);
        return full;
    }

    /**
     * A point counts as on the outline only when its projection falls between the ends (t from -1
     * at the start to 1 at the end) and its distance to that projected point is below the
     * tolerance.
     */
    @Override
    public boolean isOnOutline(Coordinate4D position, double measurementError) {
        double t = projectionParameter(position);
        if (t < -1 || t > 1) {
            return false;
        }

        Coordinate4D pointOnLine = pointAt(t);
        return pointOnLine.spatialDistanceFrom(position) < measurementError;
    }

    /**
     * Wraps the head and line polylines in a layer anchored at the center and copies the selection
     * and highlight flags onto it.
     */
    @Override
    public RenderableLayer measure(Graphics2D screen, ImageViewTransform transform) {
        RenderableLayer layer = new RenderableLayer(getPosition());
        Collection objects = createRenderableObjects(transform);
        layer.addRenderables(objects);
        layer.setSelected(isSelected());
        layer.setHighlighted(isHighlighted());
        return layer;
    }
    
    @Override
    public void draw(Graphics2D screen, ImageViewTransform transform) {
        textBounds = screen.getFont().getMaxCharBounds(screen.getFontRenderContext());
        setupGraphics(screen);
        // The arrow is drawn first so that the handle squares, painted only when the arrow is
        // selected, land on top of it.
        measure(screen, transform).draw(screen, transform);
        setPaintFor(screen, getActiveControlPoint());
        if (isSelected()) {
            drawHandle(screen, transform, START_HANDLE);
            drawHandle(screen, transform, END_HANDLE);
        }
    }

    /**
     * Returns the head first and the line second; measure and getBounds both work from this list.
     */
    private Collection createRenderableObjects(ImageViewTransform transform) {
        Coordinate4D start = getPositionOf(START_HANDLE);
        Coordinate4D end = getPositionOf(END_HANDLE);

        Polyline arrowHead = createArrowHead(start, end, flipArrowHead, transform);
        Polyline line = createLine(start, end, transform);

        return Lists.newArrayList(arrowHead, line);
    }

    private void drawHandle(Graphics2D screen, ImageViewTransform transform, EditModeItem controlPoint) {
        Coordinate4D world = getPositionOf(controlPoint);
        Point2D center = transform.worldToScreen(world);
        float lineWidth = getScaledLineWidth(screen);
        GraphicsUtilities.fillSquare(screen, center.getX(), center.getY(), getHandleSize(lineWidth));
    }

    /**
     * Builds the head in screen pixels so that its size does not follow the zoom, then converts
     * its three points to slice coordinates for the polyline.
     */
    private static Polyline createArrowHead(Coordinate4D start, Coordinate4D end, boolean flipArrowHead,
                                            ImageViewTransform transform) {
        Point2D startPoint = transform.worldToScreen(start);
        Point2D endPoint = transform.worldToScreen(end);
        Point2D dir = vectorBetween(startPoint, endPoint);
        normalize(dir);
        // If both start and end point are identical, 'dir' variable becomes (0, 0)
        // Assign some value to 'dir' to avoid creating a mangled arrow head.
        if (dir.equals(new Point(0, 0))) {
            dir = new Point(1, 1);
        }
        // The base of the head sits on the line lengthOnEachSide from the tip, and each wing
        // reaches the same distance sideways; at scale 1 that is about 7.07 along and 7.07 across,
        // so each wing is 10 pixels long at 45 degrees.
        Point2D perpendicularDir = perpendicular(dir);
        double scale = computeScale(transform.getPanelSize(), 1024.0);
        double lengthOnEachSide = scale * Math.sqrt(Math.pow(ARROW_HEAD_SIZE, 2.0) / 2);
        double perpendicularLength = lengthOnEachSide;
        // When flipArrowHead is set, the base is pulled back toward the start and the head points
        // at the end; otherwise the base lies past the end and the chevron points back toward the
        // start.
        double extraLength = flipArrowHead ? -lengthOnEachSide : lengthOnEachSide;
        Point2D arrowHeadStart = addScaled(endPoint, dir, extraLength);
        Point2D point1 = transform.screenToSlicePoint(addScaled(arrowHeadStart, perpendicularDir, perpendicularLength));
        Point2D point2 = transform.screenToSlicePoint(addScaled(arrowHeadStart, perpendicularDir, -perpendicularLength));
        Point2D point3 = transform.screenToSlicePoint(endPoint);
        // The order wing, tip, wing draws the chevron as one open polyline through the tip at the
        // end point.
        return createPolyline(new Point2D[] { point1, point3, point2 });
    }

    private static Polyline createLine(Coordinate4D start, Coordinate4D end, ImageViewTransform transform) {
        return createPolyline(new Point2D[] { transform.worldToSlice(start), transform.worldToSlice(end) });
    }

    /**
     * Returns t such that pos projects to center + t·vector, computed as (pos − center)·vector /
     * |vector|². For center (2,1) and vector (2,1), pos (4,2) gives ray (2,1) and dot product 5
     * over length squared 5, so t = 1, the end point.
     */
    private double projectionParameter(Coordinate4D pos) {
        Coordinate4D ray = new Coordinate4D(pos);
        ray.minusEquals(getPosition());
        double parameter = vector.spatialLengthSquared();
        return ray.spatialDotProduct(vector) / parameter;
    }

    /**
     * Inverse of projectionParameter: the center plus t times the half-span vector.
     */
    private Coordinate4D pointAt(double t) {
        Coordinate4D point = new Coordinate4D(vector);
        point.timesEquals(t);
        point.plusEquals(getPosition());
        return point;
    }

    /**
     * @param context
     *            The context used for font calculations
     */
    @Override
    public Rectangle getBounds(Graphics2D context, ImageViewTransform transform) {
        // Unions the screen bounding boxes of the head and the line; the first box becomes the
        // running union, which relies on createRenderableObjects always returning its two entries.
        Collection objects = createRenderableObjects(transform);

        Rectangle bounds = null;
        SliceToScreenConverter converter = transform.getConverter();
        for (Iterator i = objects.iterator(); i.hasNext();) {
            RenderableObject object = (RenderableObject) i.next();
            Rectangle current = object.getBoundingBox(context, converter);
            if (bounds == null) {
                bounds = current;
            }
            bounds.add(current);
        }

        // Grows the box by the handle size plus one pixel on every side, so the handle squares
        // drawn at the ends fall inside it.
        int handleSize = (int) getHandleSize(getScaledLineWidth(context));
        bounds.grow(1 + handleSize, 1 + handleSize);
        return bounds;
    }

    /**
     * An arrow is usable once it is visible, which happens after moveTo or when it is built with
     * an explicit vector.
     */
    @Override
    public boolean isUsable() {
        return isVisible();
    }

    @Override
    public String toString() {
        return "ArrowAnnotation" + "\n" + "   Start: " + getStartPoint() + "\n" + "   End:   " + getEndPoint();
    }

    @Override
    public String getName() {
        return "Arrow Annotation";
    }
}

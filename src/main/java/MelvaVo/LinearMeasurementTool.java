/*
 * Measures the straight distance between two image points and draws it as a line with end ticks,
 * an optional midpoint tick and, while selected with a handle or the outline active, dashed
 * perpendicular guides across the panel. The line is stored as a midpoint position, held by the
 * parent class, plus halfVector; start, end, projections and hit tests all derive from these two.
 * Edits come through moveContent, which either translates the whole line or rebuilds it with
 * setEndpoints. Results give the length, labelled cm or pixels, and a ratio to an earlier
 * LinearMeasurementTool of the same owner when one exists.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

public class LinearMeasurementTool extends AbstractMeasurement
{
    public static final String toolName = "Linear Measurement Tool";
    public static final boolean enabled = true;
    public static final String ratioPrefix = "Ratio ";

    /**
     * These two handles, in this order, are the only control points: getControlPointCount is
     * always 2, and an index outside 0..1 makes ImmutableList.get throw IndexOutOfBoundsException.
     */
    public static final EditModeItem startHandle = new EditModeItem("start point", EditModeItem.RESHAPE);
    public static final EditModeItem endHandle = new EditModeItem("end point", EditModeItem.RESHAPE);
    private static final ImmutableList handles = ImmutableList.of(startHandle, endHandle);
    /**
     * Static, so setUseMetric turns the perpendicular guides on or off for every tool at once.
     */
    private static boolean useMetric = true;
    /**
     * Tick half-lengths in screen pixels, scaled by computeScale for the panel size in buildTick.
     */
    private static final double arrowTickLength = 5.0;
    private static final double smallTickLength = 2.0;
    /**
     * Distance in screen pixels from the line's midpoint to the readout anchor in computeAnchor.
     */
    private static final double perpendicularLength = 20.0;
    /**
     * Half of end minus start: start is position minus halfVector and end is position plus
     * halfVector.
     */
    private Coordinate4D halfVector;
    private Rectangle2D charBounds;
    /**
     * Set by recalculate together with unitScale; stays empty until then.
     */
    private String unitLabel;
    private double unitScale;
    private boolean showMidpoint = true;

    /**
     * Used to create a tool and set its start point. An end point will be added later.
     */
    public LinearMeasurementTool(ImageSeries context, ImageId imageId, Coordinate4D start)
    {
        this(context, imageId, start, null);
    }

    public LinearMeasurementTool(ImageSeries context, ImageId imageId, Coordinate4D start, Coordinate4D end)
    {
        super(context, imageId, start);
        halfVector = new Coordinate4D();
        // Without an end the tool stays hidden with the end handle active until moveTo places it.
        if (end != null) {
            halfVector.set(end);
            setActiveControlPoint(TOOL_OUTLINE);
            setVisible(true);
        } else {
            setActiveControlPoint(endHandle);
            setVisible(false);
        }
        charBounds = new Rectangle();
        unitLabel = "";
        unitScale = 1;
    }

    /**
     * halfVector is copied into a new Coordinate4D, so moving the copy leaves this tool's
     * endpoints unchanged; the unit label string is shared.
     */
    public LinearMeasurementTool(LinearMeasurementTool that)
    {
        super(that);
        halfVector = new Coordinate4D(that.halfVector);
        charBounds = Measurement.copyRectangle(that.charBounds);
        unitLabel = that.unitLabel;
        unitScale = that.unitScale;
        showMidpoint = that.showMidpoint;
    }

    public Measurement copy()
    {
        return new LinearMeasurementTool(this);
    }

    /**
     * Returns a copy, so callers cannot change the line through it.
     */
    public Coordinate4D getHalfVector()
    {
        return new Coordinate4D(halfVector);
    }

    /**
     * With isAvailable() the scale is getValue()/10 and the label cm; otherwise pixels with scale
     * 1. Example: getValue() of 0.5 gives unitScale 0.05.
     */
    public void recalculate()
    {
        if (isAvailable()) {
            unitLabel = "cm";
            unitScale = getValue() / 10d;
        } else {
            unitLabel = "pixels";
            unitScale = 1;
        }
    }

    public void reset()
    {
    }

    public int getControlPointCount()
    {
        return handles.size();
    }

    public EditModeItem getControlPoint(int index)
    {
        return (EditModeItem) handles.get(index);
    }

    /**
     * Valid only while the tool is still hidden; a second call throws. Places the position, shows
     * the tool and makes the whole outline active.
     */
    public void moveTo(Coordinate4D point)
    {
        if (isVisible()) {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }
        setPosition(point);
        setVisible(true);
        setActiveControlPoint(Measurement.TOOL_OUTLINE);
    }

    /**
     * No active point does nothing, the outline moves the whole line, and a handle replaces only
     * its own endpoint; any other control point is ignored.
     */
    public void moveContent(Coordinate4D target)
    {
        EditModeItem activeControlPoint = getActiveControlPoint();

        if (activeControlPoint == NO_CONTROL_POINT) {
            return;
        }
        if (activeControlPoint == TOOL_OUTLINE) {
            translate(target);
            return;
        }

        Coordinate4D start = getStartPoint();
        Coordinate4D end = getEndPoint();
        if (activeControlPoint == startHandle) {
            // An unchanged target returns early and skips a needless setEndpoints.
            if (target.equals(start)) {
                return;
            }
            start = target;
        } else if (activeControlPoint == endHandle) {
            if (target.equals(end)) {
                return;
            }
            end = target;
        } else {
            return;
        }
        // start and end are fresh copies from getStartPoint and getEndPoint, so overwriting
        // halfVector and the position inside setEndpoints cannot change them mid-update.
        setEndpoints(start, end);
    }

    /**
     * Every control point other than the two handles, including the outline, maps to the midpoint
     * position.
     */
    public Coordinate4D computeHandlePoint(EditModeItem controlPoint)
    {
        if (controlPoint == startHandle) {
            return getStartPoint();
        }
        if (controlPoint == endHandle) {
            return getEndPoint();
        }
        return getPosition();
    }

    /**
     * Foot of the perpendicular from point onto the infinite line through start and end; the ratio
     * is not clamped, so the result can lie past either end.
     */
    public Coordinate4D projectPosition(Coordinate4D point)
    {
        double ratio = projectionRatio(point);
        return getPointAt(ratio);
    }

    public Coordinate4D getStartPoint()
    {
        Coordinate4D result = new Coordinate4D(getPosition());
        result.minusEquals(halfVector);
        return result;
    }

    public Coordinate4D getEndPoint()
    {
        Coordinate4D result = new Coordinate4D(getPosition());
        result.plusEquals(halfVector);
        return result;
    }

    public Coordinate4D getFullVector()
    {
        Coordinate4D result = new Coordinate4D(halfVector);
        result.timesEquals(2);
        return result;
    }

    /**
     * Ratios from -1 to 1 span start to end, so points projecting beyond either end miss;
     * otherwise it is a hit when the perpendicular distance is strictly under distance. Example:
     * position (0,0), halfVector (2,0), point (1,3) gives ratio 0.5, projection (1,0), distance 3.
     */
    public boolean isHitByContent(Coordinate4D point, double distance)
    {
        double ratio = projectionRatio(point);
        if (ratio < -1 || ratio > 1) {
            return false;
        }
        Coordinate4D projection = getPointAt(ratio);
        double dist = projection.spatialDistanceFrom(point);
        return (dist < distance);
    }

    public RenderableLayer drawMeasurement(Graphics2D g, ImageViewTransform view)
    {
        return buildLineObject(getPositionOf(startHandle), getPositionOf(endHandle), isSelected(), isHighlighted(),
                showMidpoint, view);
    }

    /**
     * The layer is anchored at the midpoint and carries the segment and ticks, flagged selected or
     * highlighted.
     */
    private static RenderableLayer buildLineObject(Coordinate4D start, Coordinate4D end, boolean isSelected,
            boolean isHighlighted, boolean showMidpoint, ImageViewTransform view)
    {
        Coordinate4D position = start.plus(end).multiply(0.5);
        RenderableLayer result = new RenderableLayer(position);
        result.addRenderables(buildLineParts(start, position, end, showMidpoint, view));
        result.setSelected(isSelected);
        result.setHighlighted(isHighlighted);
        return result;
    }

    /**
     * Order is the full segment, a tick across the end, a tick across the start and, if
     * showMidpoint, a smaller tick at the midpoint; buildTick places each tick at the second point
     * it is given.
     */
    private static List buildLineParts(Coordinate4D start, Coordinate4D mid, Coordinate4D end, boolean showMidpoint,
            ImageViewTransform view)
    {
        List list = Lists.newArrayList();
        list.add(buildSegment(start, end, view));
        list.add(buildTick(start, end, arrowTickLength, view));
        list.add(buildTick(end, start, arrowTickLength, view));
        if (showMidpoint) {
            list.add(buildTick(end, mid, smallTickLength, view));
        }
        return list;
    }

    /**
     * Union of the screen boxes of all line parts, grown by the handle size plus one pixel on
     * every side so the handle markers fit. The list always holds at least three parts, so result
     * is set before grow.
     */
    private Rectangle layoutLabel(Graphics2D g, ImageViewTransform view)
    {
        Coordinate4D start = getPositionOf(startHandle);
        Coordinate4D end = getPositionOf(endHandle);
        Coordinate4D mid = start.plus(end).multiply(0.5);

        List list = buildLineParts(start, mid, end, showMidpoint, view);
        SliceToScreenConverter sliceToScreen = view.getConverter();
        Rectangle result = null;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            RenderableObject renderableObject = (RenderableObject) iterator.next();
            Rectangle bounds = renderableObject.getBoundingBox(g, sliceToScreen);
            if (result == null) {
                result = bounds;
            }
            result.add(bounds);
        }
        int slack = (int) getHandleSize(getScaledLineWidth(g));
        result.grow(slack + 1, slack + 1);
        return result;
    }

    private Point2D getMidpointScreen(ImageViewTransform view)
    {
        return view.worldToScreen(getPositionOf(startHandle).plus(getPositionOf(endHandle)).multiply(0.5));
    }

    /**
     * Paints the line through measure(g, view), then, only while selected, the markers; the dashed
     * guides also need a handle or the outline to be active, and drawTicks skips them when
     * useMetric is off.
     */
    public void drawContent(Graphics2D g, ImageViewTransform view)
    {
        Point2D s1 = view.worldToScreen(getPositionOf(startHandle));
        Point2D s2 = view.worldToScreen(getPositionOf(endHandle));

        // Refreshed from the current font on every paint.
        charBounds = g.getFont().getMaxCharBounds(g.getFontRenderContext());

        setupGraphics(g);
        measure(g, view).draw(g, view);
        if (isSelected()) {
            setPaintFor(g, getActiveControlPoint());
            if (showMidpoint) {
                drawMarker(g, getMidpointScreen(view));
            }
            drawMarker(g, s1);
            drawMarker(g, s2);

            if (hasHandleSelected()) {
                drawTicks(g, s1, s2, view);
                drawTicks(g, s2, s1, view);
            }
        }

    }

    /**
     * True for the outline as well as either handle, so moving the whole line also shows the
     * guides.
     */
    private boolean hasHandleSelected()
    {
        return (Measurement.TOOL_OUTLINE == getActiveControlPoint() || startHandle == getActiveControlPoint() || endHandle == getActiveControlPoint());
    }

    /**
     * Guides need metric mode, selection and an active handle or outline; computeContentBounds
     * uses this to widen the repaint area.
     */
    private boolean shouldDrawPerpendicular()
    {
        if (!isUseMetric())
            return false;

        if (!isSelected()) {
            return false;
        }

        if (hasHandleSelected())
            return true;

        return false;
    }

    /**
     * Draws a dashed line through end, perpendicular to start to end, reaching the panel
     * diagonal's length both ways so it crosses the whole panel. Two black lines, offset one pixel
     * right and one pixel right and down, go under the yellow line as a shadow. All drawing uses a
     * created copy of g, disposed in finally, so the stroke and colour do not carry over to the
     * caller.
     */
    private static void drawTicks(Graphics2D g, Point2D start, Point2D end, ImageViewTransform view)
    {
        if (!isUseMetric()) {
            return;
        }
        Point2D vector = vectorBetween(start, end);
        normalize(vector);
        Point2D perp = perpendicular(vector);
        // Panel diagonal; a 300 by 400 panel gives 500, enough to reach any edge from a point
        // inside it.
        double scale = Math.sqrt(Math.pow(view.getPanelSize().width, 2) + Math.pow(view.getPanelSize().height, 2));
        Point2D p1 = addScaled(end, perp, scale);
        Point2D p2 = addScaled(end, perp, -scale);

        Graphics2D copy = (Graphics2D) g.create();
        try {
            float[] dash = { 10.0f };
            copy.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
            copy.setColor(Color.BLACK);
            copy.drawLine((int) p1.getX() + 1, (int) p1.getY(), (int) p2.getX() + 1, (int) p2.getY());
            copy.drawLine((int) p1.getX() + 1, (int) p1.getY() + 1, (int) p2.getX() + 1, (int) p2.getY() + 1);
            copy.setColor(Color.YELLOW);
            copy.drawLine((int) p1.getX(), (int) p1.getY(), (int) p2.getX(), (int) p2.getY());
        } finally {
            copy.dispose();
        }
    }

    /**
     * Builds the tick in screen space so its size follows the panel rather than the zoom, then
     * maps both ends back to slice coordinates for the Polyline; the tick sits at end,
     * perpendicular to start to end, reaching the scaled tickLength on either side.
     */
    private static Polyline buildTick(Coordinate4D start, Coordinate4D end, double tickLength, ImageViewTransform view)
    {
        Point2D p1 = view.worldToScreen(start);
        Point2D p2 = view.worldToScreen(end);
        Point2D vector = vectorBetween(p1, p2);
        normalize(vector);
        Point2D perp = perpendicular(vector);
        tickLength *= computeScale(view.getPanelSize(), 1024);

        Polyline result = createPolyline(new Point2D[] { view.screenToSlicePoint(addScaled(p2, perp, tickLength)),
                view.screenToSlicePoint(addScaled(p2, perp, -tickLength)) });
        return result;
    }

    /**
     * Unlike ticks, the segment maps straight from world to slice coordinates.
     */
    private static Polyline buildSegment(Coordinate4D start, Coordinate4D end, ImageViewTransform view)
    {
        Point2D p1 = view.worldToSlice(start);
        Point2D p2 = view.worldToSlice(end);
        Polyline result = createPolyline(new Point2D[] { p1, p2 });
        return result;
    }

    /**
     * Dot product of point minus position with halfVector, over its squared length: -1 at start, 0
     * at the midpoint, 1 at end.
     */
    private double projectionRatio(Coordinate4D point)
    {
        Coordinate4D item = new Coordinate4D(point);
        item.minusEquals(getPosition());
        double lengthSquared = halfVector.spatialLengthSquared();
        double dotProduct = item.spatialDotProduct(halfVector);
        double ratio = dotProduct / lengthSquared;
        return ratio;
    }

    /**
     * Inverse of projectionRatio: position plus ratio times halfVector.
     */
    private Coordinate4D getPointAt(double ratio)
    {
        Coordinate4D result = new Coordinate4D(halfVector);
        result.timesEquals(ratio);
        result.plusEquals(getPosition());
        return result;
    }

    /**
     * While guides are drawn they span the panel, so the bounds are the whole panel; otherwise
     * they are the tight line bounds.
     */
    public Rectangle computeContentBounds(Graphics2D g, ImageViewTransform view)
    {
        if (shouldDrawPerpendicular()) {
            Dimension size = view.getPanelSize();
            return new Rectangle(0, 0, (int) size.getWidth(), (int) size.getHeight());
        }
        return layoutLabel(g, view);
    }

    public double getLength()
    {
        return 2 * halfVector.spatialLength();
    }

    /**
     * Calls recalculate each time, so the scale follows the current isAvailable() state.
     */
    private double getMeasuredLength()
    {
        recalculate();
        return unitScale;
    }

    /**
     * Two results when an earlier LinearMeasurementTool exists under the same owner: the length
     * first, then the ratio to that tool.
     */
    public int getResultCount()
    {
        LinearMeasurementTool other = findOther(LinearMeasurementTool.class);
        return (other == null) ? 1 : 2;
    }

    public String getResultName(int index)
    {
        checkResultIndex(index);
        if (index == 0) {
            return getLengthLabel(index);
        }
        LinearMeasurementTool other = findOther(LinearMeasurementTool.class);
        return ratioLabel(other);
    }

    public double getResultValue(int index)
    {
        checkResultIndex(index);
        if (index == 0) {
            return computeLength(index);
        }
        LinearMeasurementTool other = findOther(LinearMeasurementTool.class);
        return ratioTo(other);
    }

    public String getResultUnit(int index)
    {
        checkResultIndex(index);
        if (index == 0) {
            return getUnits(index);
        }
        // The ratio has no unit.
        return "";
    }

    public String getLengthLabel(int index)
    {
        return "Length";
    }

    /**
     * The index is ignored; length in image units times unitScale, e.g. a length of 40 with
     * unitScale 0.05 gives 2.0.
     */
    public double computeLength(int index)
    {
        return getLength() * getMeasuredLength();
    }

    public String getUnits(int index)
    {
        return unitLabel;
    }

    public boolean isUsable()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "LinearMeasurementTool " + getLabel() + "\n" + "   Start: " + getStartPoint() + "\n" + "   End:   "
                + getEndPoint();
    }

    public String describe()
    {
        StringBuilder result = new StringBuilder();
        result.append("| pos: ").append(formatCoordinate(getPosition())).append("| halfVector: ").append(
                formatCoordinate(getHalfVector()));
        return super.describe() + result.toString();
    }

    public boolean isComplete()
    {
        return true;
    }

    public static void setUseMetric(boolean enabled)
    {
        useMetric = enabled;
    }

    public static boolean isUseMetric()
    {
        return useMetric;
    }

    /**
     * Replaces halfVector with a copy of item, moving both endpoints symmetrically about the
     * unchanged position.
     */
    public void dragLabel(Coordinate4D item)
    {
        halfVector = new Coordinate4D(item);
    }

    /**
     * Sets halfVector to (end - start) / 2 and writes (start + end) / 2 into the object
     * getPosition returns. Example: start (0,0), end (4,2) give halfVector (2,1) and midpoint
     * (2,1).
     */
    public void setEndpoints(Coordinate4D start, Coordinate4D end)
    {
        halfVector.set(end);
        halfVector.minusEquals(start);
        halfVector.timesEquals(0.5);
        Coordinate4D position = getPosition();
        position.set(start);
        position.plusEquals(end);
        position.timesEquals(0.5);

    }

    public Coordinate4D computeAnchor(Graphics2D g, ImageViewTransform view, double readoutWidth, double padding)
    {
        Point2D startScreen = view.worldToScreen(getPositionOf(startHandle));
        Point2D endScreen = view.worldToScreen(getPositionOf(endHandle));

        // Screen angle of the line, measured with y pointing down.
        double angle = Math.atan2(endScreen.getY() - startScreen.getY(), endScreen.getX() - startScreen.getX());

        double rotatedAngle = angle - Math.PI / 2d;
        double xDiff = perpendicularLength * Math.cos(rotatedAngle);
        // The abs keeps yDiff at or below zero, so the anchor never sits below the midpoint on
        // screen; a left-to-right horizontal line (angle 0) gives xDiff about 0 and yDiff -20,
        // i.e. 20 pixels above.
        double yDiff = -perpendicularLength * Math.abs(Math.sin(rotatedAngle));

        // Lines pointing left have xDiff's sign flipped; an up-left line at angle -3π/4 gives
        // xDiff about -14.1, flipped to 14.1.
        if (Math.abs(angle) > Math.PI / 2d) {
            xDiff *= -1;
        }

        // An anchor left of the midpoint is moved a further readoutWidth left.
        if (xDiff < 0)
            xDiff = -readoutWidth + xDiff;

        xDiff = xDiff + (startScreen.getX() + endScreen.getX()) / 2d;
        yDiff = yDiff + (startScreen.getY() + endScreen.getY()) / 2d;

        // Offsets are screen pixels added to the midpoint's screen position, then mapped back to
        // world coordinates.
        return view.screenToWorld(new Point2D.Double(xDiff, yDiff));
    }

    private String ratioLabel(Measurement other)
    {
        if (other == null) {
            return "";
        }
        // Example: the other tool at index 1 and this one at index 2 give "Ratio 1/2".
        return ratioPrefix + other.getIndex() + "/" + this.getIndex() + "";
    }

    /**
     * The earlier tool's length over this one's, e.g. 30 over 20 gives 1.5; 0 when there is no
     * other tool.
     */
    private double ratioTo(LinearMeasurementTool other)
    {
        if (other == null) {
            return 0;
        }
        return other.getLength() / this.getLength();
    }

    /**
     * Returns the nearest tool before this one of exactly class group in the owner's iteration
     * order, or null with no owner, when this is the first, or when this is not found. Iterates
     * while locked on the owner.
     */
    public LinearMeasurementTool findOther(Class group)
    {
        GraphicToolManager owner = getOwner();
        if (owner == null) {
            return null;
        }
        synchronized (owner) {
            LinearMeasurementTool prev = null;
            for (Iterator iterator = owner.toolIterator(); iterator.hasNext();) {
                Object item = iterator.next();
                // Exact class match, so subclasses are not counted.
                if (item != null && group.equals(item.getClass())) {
                    if (item == this) {
                        return prev;
                    }
                    prev = (LinearMeasurementTool) item;
                }
            }
        }
        return null;
    }

    public String getName()
    {
        return toolName;
    }

    public void setShowMidpoint(boolean showMidpoint)
    {
        this.showMidpoint = showMidpoint;
    }
}

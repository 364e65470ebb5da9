/*
 * Combines two LinearMeasurementTool lines, a reference line and an orthogonal one, into one
 * measurement. Its five control points (both ends of each line plus the orthogonal outline) are
 * dispatched to the line that owns them. Dragging a reference end keeps the opposite end fixed and
 * relays the reference line toward the cursor through adjustLine. The orthogonal line is then
 * rotated about that fixed end by the same angle, and the two lines are checked to be
 * perpendicular. onHandleMoved must give the owning line its handle before a drag, because
 * moveRefPoint runs validateState first and throws on a mismatch.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ParametricLine;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A measurement tool made of a reference line and an orthogonal line that is kept perpendicular
 * to it. Moving an endpoint of the reference line rotates the orthogonal line along with it.
 */
public class OrthogonalMeasurementTool extends AbstractMeasurement {

    /**
     * Display name returned by getName.
     */
    public static final String TOOL_NAME = "Orthogonal Measurement Tool";
    public static final double POINT_TOLERANCE = 0.01;
    /**
     * Tolerance passed to isPerpendicularTo by validatePerpendicular and quoted in its exception
     * message.
     */
    public static final double ANGLE_TOLERANCE = 0.0017453;

    public static final EditModeItem REF_START_POINT =
            new EditModeItem("reference start point", EditModeItem.RESHAPE);
    public static final EditModeItem REF_END_POINT =
            new EditModeItem("reference end point", EditModeItem.RESHAPE);
    public static final EditModeItem ORTHO_START_POINT =
            new EditModeItem("orthogonal start point", EditModeItem.RESHAPE);
    public static final EditModeItem ORTHO_END_POINT =
            new EditModeItem("orthogonal end point", EditModeItem.RESHAPE);
    public static final EditModeItem ORTHO_OUTLINE_POINT =
            new EditModeItem("orthogonal outline", EditModeItem.TRANSLATE);
    /**
     * The list order fixes the indices used by getControlPoint, so index 0 is the reference start
     * and index 4 the orthogonal outline; getControlPointCount returns its size of five.
     */
    private static final ImmutableList CONTROL_POINTS = ImmutableList
            .of(REF_START_POINT, REF_END_POINT, ORTHO_START_POINT, ORTHO_END_POINT,
                    ORTHO_OUTLINE_POINT);
    private final LinearMeasurementTool orthoLine;
    private final LinearMeasurementTool refLine;
    /**
     * Gap given to every adjustLine call, whether from setVisible, a reference-end drag or an
     * orthogonal-end drag.
     */
    private final double minLength;
    /**
     * Used by setVisible to find in-plane directions; the explicit-endpoints constructor leaves it
     * null.
     */
    private final Coordinate4D viewNormal;

    /**
     * @param imageContext The ImageSeries.
     * @param imageId      The ImageId.
     * @param position     The Coordinate4D of the tool
     * @param viewNormal   The viewNormal
     * @param minLength    The minimum length
     */
    public OrthogonalMeasurementTool(ImageSeries imageContext, ImageId imageId,
            Coordinate4D position, Coordinate4D viewNormal, double minLength) {
        super(imageContext, imageId, position);
        this.viewNormal = viewNormal;
        this.minLength = minLength;
        orthoLine = new LinearMeasurementTool(imageContext, imageId, position);
        refLine = new LinearMeasurementTool(imageContext, imageId, position);
        refLine.setShowMidpoint(false);
        orthoLine.setShowMidpoint(false);
        // A newly placed tool starts with the reference end point active, which matches the end
        // handle that moveTo later gives the reference line.
        setActiveControlPoint(REF_END_POINT);
        syncPositionWithRefLine();
    }

    /**
     * Rebuilds a finished tool from four stored endpoints; the lines are used exactly as given,
     * and validatePerpendicular throws IllegalStateException if they are not perpendicular within
     * ANGLE_TOLERANCE.
     */
    public OrthogonalMeasurementTool(ImageSeries imageContext, ImageId imageId,
            Coordinate4D refStart, Coordinate4D refEnd, Coordinate4D orthoStart,
            Coordinate4D orthoEnd, double minLength) {
        super(imageContext, imageId, refStart);
        this.viewNormal = null;
        this.minLength = minLength;
        refLine = new LinearMeasurementTool(imageContext, imageId, refStart, refEnd);
        orthoLine = new LinearMeasurementTool(imageContext, imageId, orthoStart, orthoEnd);
        refLine.setShowMidpoint(false);
        orthoLine.setShowMidpoint(false);
        // Calls the inherited setVisible, not this class's override, so the null viewNormal is
        // never touched and neither line is lengthened or relabelled here.
        super.setVisible(true);
        syncPositionWithRefLine();
        validatePerpendicular();
    }

    /**
     * Used by copy(): each line is duplicated through its own copy() and made visible, while the
     * viewNormal reference is shared with the source.
     */
    private OrthogonalMeasurementTool(OrthogonalMeasurementTool that) {
        super(that);
        this.viewNormal = that.viewNormal;
        this.minLength = that.minLength;
        orthoLine = (LinearMeasurementTool) that.orthoLine.copy();
        refLine = (LinearMeasurementTool) that.refLine.copy();

        orthoLine.setVisible(true);
        refLine.setVisible(true);
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    private void syncPositionWithRefLine() {
        setAnchorPosition(refLine.getPosition());
    }

    /**
     * Wraps the reference position in a new Coordinate4D, whereas the other getters return
     * whatever the lines return.
     */
    public Coordinate4D getRefPosition() {
        return new Coordinate4D(refLine.getPosition());
    }

    public Coordinate4D getRefHalfVector() {
        return refLine.getHalfVector();
    }

    public Coordinate4D getOrthoPosition() {
        return orthoLine.getPosition();
    }

    public Coordinate4D getOrthoHalfVector() {
        return orthoLine.getHalfVector();
    }

    @Override
    public int getControlPointCount() {
        return CONTROL_POINTS.size();
    }

    @Override
    public EditModeItem getControlPoint(int index) {
        return (EditModeItem) CONTROL_POINTS.get(index);
    }

    @Override
    public void moveTo(Coordinate4D pt) {
        // Only allowed while the tool is invisible. The reference line is moved to pt and the tool
        // is re-anchored. setVisible is then called through the override, which may lengthen the
        // reference line and lays out the orthogonal line. Finally the reference line is given its
        // end handle, so later drags stretch its end.
        if (isVisible()) {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }
        refLine.setPosition(pt);
        syncPositionWithRefLine();
        setVisible(true);
        refLine.setActiveControlPoint(LinearMeasurementTool.endHandle);
    }

    @Override
    public void moveContent(Coordinate4D pt) {
        // Routes a drag by the tool's active control point. The orthogonal outline moves only the
        // orthogonal line. The whole-tool outline moves only the reference line and re-anchors the
        // tool. End points go to dragOrthoPoint or moveRefPoint, and any other control point does
        // nothing.
        EditModeItem activePoint = getActiveControlPoint();
        if (activePoint == NO_CONTROL_POINT) {
            return;
        }
        if (activePoint == ORTHO_OUTLINE_POINT) {
            orthoLine.setPosition(pt);
        } else if (activePoint == TOOL_OUTLINE) {
            refLine.setPosition(pt);
            syncPositionWithRefLine();
        } else if (isOrthoPoint(activePoint)) {
            dragOrthoPoint(pt);
        } else if (isRefPoint(activePoint)) {
            moveRefPoint(pt);
        }
    }

    @Override
    public Rectangle computeContentBounds(Graphics2D g2, ImageViewTransform vt) {
        Rectangle refBounds = refLine.getBounds(g2, vt);
        Rectangle orthoBounds = orthoLine.getBounds(g2, vt);
        return refBounds.union(orthoBounds);

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        refLine.setVisible(visible);
        if (visible) {
            // Line length is twice the half vector's spatial length; for example, a half vector of
            // length 3 gives 6, and the line is extended only if minLength is greater than 6.
            final double refLength = refLine.getHalfVector().spatialLength() * 2;
            if (minLength > refLength) {
                Coordinate4D perpendicular;
                // X_VECTOR is crossed with viewNormal unless viewNormal's major spatial index is
                // 0, in which case Y_VECTOR is used; either way the cross product is a direction
                // perpendicular to viewNormal.
                if (viewNormal.getMajorSpatialIndex() != 0) {
                    perpendicular = Coordinate4D.X_VECTOR;
                } else {
                    perpendicular = Coordinate4D.Y_VECTOR;
                }
                assert refLine.getActiveControlPoint() == LinearMeasurementTool.endHandle;
                final LinearMeasurementTool line = refLine;
                // The reference line is relaid from its end point along that in-plane direction,
                // with minLength as the gap given to adjustLine.
                Coordinate4D origin = refLine.getEndPoint();
                Coordinate4D direction = viewNormal.cross(perpendicular);
                adjustLine(line, origin, direction, minLength);
            }
            // The orthogonal line is anchored at the reference line's position, and its label is
            // dragged along halfVector × viewNormal, which is perpendicular to both the reference
            // line and the view normal.
            orthoLine.setAnchorPosition(refLine.getPosition());
            final Coordinate4D drag = refLine.getHalfVector().cross(viewNormal);
            orthoLine.dragLabel(drag);
            orthoLine.setVisible(true);
            // The orthogonal line is left without an active handle, which is what validateState
            // expects while a reference handle is active.
            orthoLine.setActiveControlPoint(NO_CONTROL_POINT);
        }
    }

    @Override
    public void drawContent(Graphics2D g2, ImageViewTransform vt) {
        // The reference midpoint is drawn only while the orthogonal line is hidden.
        refLine.setShowMidpoint(!orthoLine.isVisible());
        refLine.draw(g2, vt);
        if (orthoLine.isVisible()) {
            orthoLine.draw(g2, vt);
        }
    }

    @Override
    public void onStateChange(boolean selected, boolean highlighted) {
        orthoLine.setSelected(selected, highlighted);
        refLine.setSelected(selected, highlighted);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        orthoLine.setHighlighted(highlighted);
        refLine.setHighlighted(highlighted);
    }

    @Override
    public Measurement copy() {
        return new OrthogonalMeasurementTool(this);
    }

    @Override
    public void setOwner(GraphicToolManager owner) {
        super.setOwner(owner);
        refLine.setOwner(owner);
        orthoLine.setOwner(owner);
    }

    @Override
    public RenderableLayer drawMeasurement(Graphics2D gc, ImageViewTransform vt) {
        // Both lines are measured, and the orthogonal line's renderables are appended to the
        // reference layer, which is returned as the single combined layer.
        RenderableLayer refLayer = refLine.measure(gc, vt);
        RenderableLayer orthoLayer = orthoLine.measure(gc, vt);
        for (Object aRenderable : orthoLayer.getRenderables()) {
            refLayer.addRenderable((RenderableObject) aRenderable);
        }
        return refLayer;
    }


    @Override
    public boolean isHitByContent(Coordinate4D pt, double tolerance) {
        // Only the reference line's outline counts as a content hit; the orthogonal outline is
        // detected by findContentHandle instead.
        return refLine.isOnOutline(pt, tolerance);
    }

    @Override
    public void reset() {
        refLine.reset();
        orthoLine.reset();
    }

    @Override
    public Coordinate4D computeAnchor(Graphics2D gc, ImageViewTransform vt, double minX, double maxX) {
        return refLine.computeAnchor(gc, vt, minX, maxX);
    }

    @Override
    public Coordinate4D computeHandlePoint(EditModeItem handle) {

        // Control points 0 and 1 of a LinearMeasurementTool are its start and end handles.
        if (handle == REF_START_POINT) {
            return refLine.getPositionOf(refLine.getControlPoint(0));
        } else if (handle == REF_END_POINT) {
            return refLine.getPositionOf(refLine.getControlPoint(1));
        } else if (handle == ORTHO_START_POINT) {
            return orthoLine.getPositionOf(orthoLine.getControlPoint(0));
        } else if (handle == ORTHO_END_POINT) {
            return orthoLine.getPositionOf(orthoLine.getControlPoint(1));
        } else if (handle == ORTHO_OUTLINE_POINT) {
            return orthoLine.getPosition();
        } else {
            // Any other handle, including the whole-tool outline, maps to the reference line's
            // position.
            return refLine.getPosition();
        }
    }

    @Override
    public EditModeItem findContentHandle(Coordinate4D cursor, double tolerance) {

        // The orthogonal outline is tested before the inherited handle search, so where both
        // match, ORTHO_OUTLINE_POINT wins.
        if (orthoLine.isOnOutline(cursor, tolerance)) {
            return ORTHO_OUTLINE_POINT;
        } else {
            return super.findContentHandle(cursor, tolerance);
        }
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D position) {
        return refLine.projectPosition(position);
    }

    public double getMinLength() {
        return minLength;
    }

    @Override
    public int getResultCount() {
        return 2;
    }

    @Override
    public String getResultName(int i) {
        // Result 0 is the reference line's first result and result 1 the orthogonal line's; any
        // other index gives null here, and 0 from getResultValue.
        if (i == 0) {
            return "Ref";
        } else if (i == 1) {
            return "Ortho";
        } else {
            return null;
        }
    }

    @Override
    public double getResultValue(int i) {
        if (i == 0) {
            return refLine.getResultValue(0);
        } else if (i == 1) {
            return orthoLine.getResultValue(0);
        }
        return 0;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isUsable() {
        return true;
    }

    @Override
    public String getResultUnit(int i) {
        if (i == 0) {
            return refLine.getResultUnit(0);
        } else if (i == 1) {
            return orthoLine.getResultUnit(0);
        } else {
            return null;
        }
    }

    @Override
    public void recalculate() {
        refLine.recalculate();
        orthoLine.recalculate();
    }

    @Override
    public void onHandleMoved(EditModeItem handle, Coordinate4D handlePosition) {
        // Both lines are cleared first, so only the line owning the handle ends up with an active
        // control point, which is the state validateState checks; an unrecognised handle leaves
        // both lines cleared.
        refLine.setActiveControlPoint(NO_CONTROL_POINT);
        orthoLine.setActiveControlPoint(NO_CONTROL_POINT);
        if (handle == TOOL_OUTLINE) {
            refLine.setActiveControlPoint(TOOL_OUTLINE, handlePosition);
        } else if (handle == REF_START_POINT) {
            refLine.setActiveControlPoint(LinearMeasurementTool.startHandle, handlePosition);
        } else if (handle == REF_END_POINT) {
            refLine.setActiveControlPoint(LinearMeasurementTool.endHandle, handlePosition);
        } else if (handle == ORTHO_OUTLINE_POINT) {
            orthoLine.setActiveControlPoint(TOOL_OUTLINE, handlePosition);
        } else if (handle == ORTHO_START_POINT) {
            orthoLine.setActiveControlPoint(LinearMeasurementTool.startHandle, handlePosition);
        } else if (handle == ORTHO_END_POINT) {
            orthoLine.setActiveControlPoint(LinearMeasurementTool.endHandle, handlePosition);
        }
    }

    /**
     * Throws IllegalStateException unless the lines' active handles agree with the tool's. For NO
     * or IDLE, neither line may have one. For each of the six line handles, the owning line must
     * hold the matching start, end or outline handle and the other line none. Other active points
     * are not checked.
     */
    private void validateState() {
        final EditModeItem startHandle = LinearMeasurementTool.startHandle;
        final EditModeItem endHandle = LinearMeasurementTool.endHandle;
        final EditModeItem activePoint = getActiveControlPoint();
        final EditModeItem refControlPoint = refLine.getActiveControlPoint();
        final EditModeItem orthoControlPoint = orthoLine.getActiveControlPoint();
        boolean bad = false;
        bad |= activePoint == NO_CONTROL_POINT &&
                (refControlPoint != NO_CONTROL_POINT || orthoControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == IDLE_CONTROL_POINT &&
                (refControlPoint != NO_CONTROL_POINT || orthoControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == REF_START_POINT &&
                (refControlPoint != startHandle || orthoControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == REF_END_POINT &&
                (refControlPoint != endHandle || orthoControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == TOOL_OUTLINE &&
                (refControlPoint != TOOL_OUTLINE || orthoControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == ORTHO_START_POINT &&
                (orthoControlPoint != startHandle || refControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == ORTHO_END_POINT &&
                (orthoControlPoint != endHandle || refControlPoint != NO_CONTROL_POINT);
        bad |= activePoint == ORTHO_OUTLINE_POINT &&
                (orthoControlPoint != TOOL_OUTLINE || refControlPoint != NO_CONTROL_POINT);
        if (bad) {
            throw new IllegalStateException("OrthogonalMeasurementTool " +
                    "selected control point is " + activePoint + " but the referenced line's is " +
                    refControlPoint + " and the orthogonal line's is " + orthoControlPoint);
        }
    }

    private void dragOrthoPoint(Coordinate4D handle) {
        assert orthoLine.getActiveControlPoint() == LinearMeasurementTool.startHandle ||
                orthoLine.getActiveControlPoint() == LinearMeasurementTool.endHandle;
        // The orthogonal direction is kept and the line is relaid through the cursor, so it stays
        // parallel to itself, and its fixed end slides onto the new line.
        adjustLine(orthoLine, handle, orthoLine.getHalfVector(), minLength);
    }

    private void moveRefPoint(Coordinate4D position) {
        // Handle consistency is checked before any geometry, so a drag started without a matching
        // onHandleMoved fails here.
        validateState();
        assert refLine.getActiveControlPoint() == LinearMeasurementTool.startHandle ||
                refLine.getActiveControlPoint() == LinearMeasurementTool.endHandle;
        if (isVisible()) {
            final boolean movingStart = getActiveControlPoint() == REF_START_POINT;
            Coordinate4D handle;
            // handle is the end that stays put, the one opposite the dragged end.
            if (movingStart) {
                handle = refLine.getEndPoint();
            } else {
                handle = refLine.getStartPoint();
            }
            // v is the current half vector, negated when the start is dragged; it is the fallback
            // direction here and the old direction passed to rotateOrtho.
            double sign = movingStart ? -1.0 : 1.0;
            final Coordinate4D v = refLine.getHalfVector().times(sign);
            // When the cursor is on the fixed end, position minus handle would be a zero vector,
            // so v is kept. Otherwise the direction runs from the fixed end to the cursor, so
            // adjustLine projects the fixed end onto itself and only the dragged end moves.
            final Coordinate4D newHalfV = handle.equals(position) ? v : position.minus(handle);
            adjustLine(refLine, position, newHalfV, minLength);
            // The orthogonal line turns about the fixed end by the angle between the old direction
            // v and the new position of the dragged end.
            rotateOrtho(movingStart ? refLine.getStartPoint() : refLine.getEndPoint(), handle, v);
            validatePerpendicular();
        } else {

            // Before the tool is visible, the reference line is only translated.
            refLine.setPosition(position);
        }
        syncPositionWithRefLine();
    }

    /**
     * Lays the line along <code>halfV</code> through <code>imagePt</code>: the fixed end is
     * projected onto that direction and the moved end is placed at least <code>gapLength</code>
     * along it from the projection.
     */
    private static void adjustLine(final LinearMeasurementTool line, Coordinate4D imagePt,
            Coordinate4D halfV, double gapLength) {
        assert line.getActiveControlPoint() == LinearMeasurementTool.startHandle ||
                line.getActiveControlPoint() == LinearMeasurementTool.endHandle;
        //is the moved point the start point of the line?
        final boolean movingStart = line.getActiveControlPoint() == LinearMeasurementTool.startHandle;
        // The fixed end is the one opposite the line's own active handle.
        Coordinate4D fixedPt = movingStart ? line.getEndPoint() : line.getStartPoint();
        ParametricLine perpLine = new ParametricLine(imagePt, halfV);
        // computeDisplacement gives the parameter of fixedPt's projection onto the line through
        // imagePt along halfV, and computeLocation turns that parameter back into the projected
        // point.
        double i = perpLine.computeDisplacement(fixedPt);
        Coordinate4D projectionPt = perpLine.computeLocation(i);

        // The moved end stays at imagePt unless imagePt lies closer than gapLength to the
        // projection.
        final Coordinate4D newMovedPt = computeOffsetPoint(projectionPt, imagePt, halfV, gapLength);

        // setEndpoints takes start then end, so the argument order depends on which end is
        // dragged; in both branches the fixed end becomes the projection.
        if (movingStart) {
            line.setEndpoints(newMovedPt, projectionPt);
        } else {
            line.setEndpoints(projectionPt, newMovedPt);
        }

    }

    private void rotateOrtho(Coordinate4D refHandle, Coordinate4D fixedPt, Coordinate4D v) {
        final Coordinate4D orthoHalfV = orthoLine.getHalfVector();
        // The cross product of the old reference direction and the orthogonal direction is normal
        // to their plane and serves as the rotation axis.
        Coordinate4D axis = v.cross(orthoHalfV);
        ParametricLine perpendicularLine = new ParametricLine(fixedPt, v);
        ParametricLine currentAngleMarker = new ParametricLine(fixedPt, orthoHalfV);
        // d and t are refHandle's displacements from fixedPt along the orthogonal direction and
        // along the old reference direction, and atan2 turns them into the angle. For example, d =
        // 1 and t = 1 give π/4, while d = 0 with t > 0 gives 0.
        double d = currentAngleMarker.computeDisplacement(refHandle);
        double t = perpendicularLine.computeDisplacement(refHandle);
        double theta = Math.atan2(d, t);
        // compute new coords for orthoLine's endpoints by rotating about fixedPt theta radians
        // around axis
        final Coordinate4D newStart =
                Coordinate4D.rotatePoint(orthoLine.getStartPoint(), axis, fixedPt, theta);
        final Coordinate4D newEnd = Coordinate4D.rotatePoint(orthoLine.getEndPoint(), axis, fixedPt, theta);
        orthoLine.setEndpoints(newStart, newEnd);
    }

    private static Coordinate4D computeOffsetPoint(final Coordinate4D anchor, Coordinate4D origin,
            Coordinate4D halfV, double offset) {
        Coordinate4D newMovedPt;
        // Example: with anchor (0,0,0) and origin (3,0,0), an offset of 2 is not more than the
        // distance 3, so origin is returned; an offset of 5 returns the point at parameter 5 along
        // halfV from the anchor.
        if (offset <= origin.minus(anchor).spatialLength()) {
            newMovedPt = origin;
        } else {
            ParametricLine fixedToOrigin = new ParametricLine(anchor, halfV);
            newMovedPt = fixedToOrigin.computeLocation(offset);
        }
        return newMovedPt;
    }

    @Override
    public String toString() {
        return "Reference: " + this.refLine + "\nOrthogonal: " + this.orthoLine;
    }

    @Override
    public String describe() {
        StringBuilder result = new StringBuilder();
        // Appends both lines' positions and half vectors, then the minimum length to five
        // decimals, after the base description, each field prefixed by "| ".
        result.append("| ref position: ").append(formatCoordinate(getRefPosition()))
                .append("| ref halfVector: ").append(formatCoordinate(getRefHalfVector()))
                .append("| ortho position: ").append(formatCoordinate(getOrthoPosition()))
                .append("| ortho halfVector: ").append(formatCoordinate(getOrthoHalfVector()))
                .append("| min length: ").append(String.format("%.5f", getMinLength()));
        return super.describe() + result.toString();
    }

    /**
     * Runs after the explicit-endpoints constructor and after each reference-end drag on a visible
     * tool.
     */
    private void validatePerpendicular() {
        final Coordinate4D refHalfV = refLine.getHalfVector();
        final Coordinate4D orthoHalfV = orthoLine.getHalfVector();

        // The exception message reports the absolute cosine of the angle and the squared lengths
        // of both half vectors.
        if (!refHalfV.isPerpendicularTo(orthoHalfV, ANGLE_TOLERANCE)) {
            throw new IllegalStateException("The angle between the reference and orthogonal " +
                    "lines is " + Math.abs(refHalfV.cosineAngle(orthoHalfV)) +
                    " which is greater than the tolerance of " + ANGLE_TOLERANCE +
                    "\nref half vector   " + refHalfV.spatialLengthSquared() +
                    "\northo half vector " + orthoHalfV.spatialLengthSquared());
        }
    }

    private boolean isOrthoPoint(EditModeItem handle) {
        return handle == ORTHO_START_POINT || handle == ORTHO_END_POINT;
    }

    private boolean isRefPoint(EditModeItem handle) {
        return handle == REF_START_POINT || handle == REF_END_POINT;
    }

}

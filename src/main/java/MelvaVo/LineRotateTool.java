package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.BoundedLine;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.EventObject;

import javax.swing.ImageIcon;

/**
 * Draws where the secondary image plane cuts the current scroll plane as a short guide through the
 * pivot. Dragging the guide rotates the slice about the pivot, and dragging the pivot moves the
 * view. While selected, it also repaints the image view when images are switched.
 */
public class LineRotateTool implements CursorInteraction, AttachableOverlay {
    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------
    /** The radius of the drawn handle. */
    private static final int handleRadius = 3;

    /**
     * The ratio of the image view's width between the pivot and each end of
     * the drawn line.
     */
    private static final float spanRatio = 0.3f;

    /** Padding around handle bounds for clipping/dirtying. */
    private static final int hitPadding = 12;

    /** The tolerance in radians for determining if 2 lines are parallel. */
    private static final double parallelThreshold = Math.asin(0.5235987755982988D);

    /** The handle for rotating the line. */
    public static final EditModeItem rotateHandle = new EditModeItem("Rotate point", EditModeItem.ROTATE);

    /** The outline point. */
    public static final EditModeItem outlineHandle = new EditModeItem("Outline point", EditModeItem.TRANSLATE);

    /** The error tolerance for a coordinate near a line */
    private static final double EPSILON = 0.000001D;

    /** The rotate cursor. */
    private static Cursor rotateCursor = null;

    //--------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------
    private EditModeItem activeHandle;
    /** The 3D view controller. */
    private SlicePositioner view3DController;
    /** The image view. */
    private ImageView imageView;
    /** The rotating cursor image. */
    private BufferedImage cursorImage = null;
    /** The most recent line drawn */
    private BoundedLine lastLine;
    /** The drawing bounding rectangle. */
    private Rectangle bounds = new Rectangle();
    /** Event listener, currently used for repainting when the image changes. */
    private EventListener imageChangeListener;

    /**
     * Constructs a <code>LineRotateTool</code> to manipulate the given view and
     * image view.
     * @param imageView The image view.
     * @param view The view.
     * @throws IllegalStateException If the view is null.
     * 
     */
    public LineRotateTool(ImageView imageView, SlicePositioner view) {
        this.imageView = imageView;
        this.view3DController = view;

        // The field is checked after assignment; getPivot, computeLine and rotateTo all
        // dereference the controller, so a null one is rejected here rather than failing later.
        if (view3DController == null)
            throw new IllegalStateException("Could not find View3DController.");
    }

    //--------------------------------------------------------------
    // Overridden CursorInteraction Methods
    //--------------------------------------------------------------
    /**
     * {@inheritDoc}
     * <p>
     * Checks to see if the point is on the pivot or the line. If it is the
     * matching handle becomes active.
     * </p>
     */
    @Override
    public EditModeItem locatePoint(Coordinate4D point, double tolerance) {
        EditModeItem result = null;
        BoundedLine line = computeLine();
        if (line != null)
            result = resolveHandle(line, point, tolerance);

        // A miss leaves activeHandle unchanged, so setPosition keeps acting on the last handle
        // that was hit.
        if (result != null)
            activeHandle = result;

        return result;
    }

    /**
     * Resolves which handle of the rotate tool was hit.
     * 
     * @param line The line.
     * @param point The point where the real space coordinate is located.
     * @param tolerance The tolerance.
     * @return The handle.
     */
    private EditModeItem resolveHandle(BoundedLine line, Coordinate4D point, double tolerance) {
        // The pivot is tested first, so a point near both pivot and line picks the outline handle.
        // In MPR mode the pivot is not a handle and the point falls through to the line test.
        if (isNearPivot(line, point, tolerance) && !view3DController.isInMprMode()) {
            return outlineHandle;
        } else {
            if (isOnLine(line, point, tolerance))
                return rotateHandle;
        }

        return null;
    }

    /**
     * Checks if the real space coordinate is near the pivot.
     * 
     * @param line The line.
     * @param point The point where the real space coordinate is located.
     * @param tolerance The tolerance.
     * @return true, if is near pivot.
     */
    private boolean isNearPivot(BoundedLine line, Coordinate4D point, double tolerance) {
        // The line only guards against null; the pivot position comes from the controller, not
        // from the line.
        return line != null && getPivot().isNear(point, tolerance);
    }

    /**
     * Checks if the real space coordinate is on the line.
     * 
     * @param line The line.
     * @param point The point where the real space coordinate is located.
     * @param tolerance The tolerance.
     * @return True if point is on line.
     */
    private boolean isOnLine(BoundedLine line, Coordinate4D point, double tolerance) {

        return (line != null) && line.containsPoint(point, tolerance);
    }

    /** {@inheritDoc} */
    @Override
    public void setPosition(Coordinate4D point) {
        // Handles are compared by identity against the shared static instances; with no handle hit
        // yet (null), nothing moves.
        if (activeHandle == rotateHandle)
            rotateTo(point);

        if (activeHandle == outlineHandle)
            moveOutlineTo(point);
    }

    /**
     * Gets the pivot point of the line.
     * 
     * @return The pivot point.
     */
    private Coordinate4D getPivot() {
        return view3DController.getCurrentCoordinate();
    }

    /**
     * Computes the two points on the line that are the handle span, in screen
     * space, away from the pivot on either side.
     * 
     * @param line The line.
     * @return The points.
     */
    private Coordinate4D[] computeHandlePoints(BoundedLine line) {
        // The pivot's parameter d along the line, plus and minus an offset o, gives the two handle
        // points; with d = 4 and o = 50 they sit at parameters 54 and -46.
        double displacement = line.computeDisplacement(getPivot());
        double offset = getSlopeRelativeDisplacement(line);
        Coordinate4D startHandle = line.computeLocation(displacement + offset);
        Coordinate4D point = line.computeLocation(displacement - offset);
        
        return new Coordinate4D[] {startHandle, point};
    }

    /**
     * Calculates the line displacement that covers the handle span, i.e. the
     * handle span divided by the transformed length of the line's vector.
     * 
     * @param line The line.
     * @return The displacement along the line.
     */
    private double getSlopeRelativeDisplacement(BoundedLine line) {
        double span = getHandleSpan();
        // Offset = span / transformed length of the line vector. With a 500 px view the span is
        // 150, and a vector transforming to 3 units gives an offset of 50, so each handle lands a
        // span away from the pivot.
        return span / getViewState().createSecondaryTransform().distanceFromOrigin(line.getVector());
    }

    /**
     * Gets the handle span.
     * 
     * @return The handle span.
     */
    private float getHandleSpan() {
        // 0.3 of the view width on each side: a 500 px view gives 150 px per side, 300 px in all.
        return spanRatio * imageView.getWidth();
    }

    /**
     * Moves the view to the given real space coordinate.
     * 
     * @param point The real space coordinate.
     */
    private void moveOutlineTo(Coordinate4D point) {
        view3DController.moveViewTo(imageView, point);
    }

    /**
     * Rotate the slice so that the line intersects with the specified real space
     * coordinate.
     * 
     * @param point The real space coordinate.
     */
    private void rotateTo(Coordinate4D point) {
        // computeLine has already trimmed the line to the handle points, so start and end here are
        // the two handles.
        BoundedLine line = computeLine();
        if (line == null)
            return;

        Coordinate4D pivot = getPivot();

        Coordinate4D centered1 = line.getStart().minus(pivot);
        Coordinate4D centered2 = line.getEnd().minus(pivot);

        // Everything is centred on the pivot so the angle is measured about it.
        Coordinate4D centeredReference = point.minus(pivot);

        Coordinate4D closestPoint = centered1;
        // The strict comparison gives ties to the start point.
        if (centeredReference.spatialDistanceFrom(centered1) > centeredReference.spatialDistanceFrom(centered2)) {
            closestPoint = centered2;
        }

        // the angle
        double angle = Math.acos(centeredReference.cosineAngle(closestPoint));

        BoundedPlane plane = getViewState().getSecondaryImagePlane();
        Coordinate4D normal = plane.getNormal();

        // acos only yields 0..π, so the sign comes from the direction of closest × reference
        // relative to the secondary plane's normal; a negative dot product turns the rotation the
        // other way.
        Coordinate4D orthogCentered = closestPoint.cross(centeredReference);

        double dotProduct = orthogCentered.spatialDotProduct(normal);
        if (dotProduct < 0)
            angle = -angle;

        view3DController.setSliceWithDistance(angle, normal, pivot);
    }

    /**
     * Gets the rotate cursor.
     * 
     * @return the rotate cursor
     */
    public static Cursor getRotateCursor() {
        // Built on first request and then shared by every instance.
        if (rotateCursor == null)
            createRotateCursor();
        return rotateCursor;
    }

    /**
     * Creates the rotate cursor.
     */
    private static void createRotateCursor() {
        ImageIcon icon = IconLoader.getIcon("rotate_cursor32.png");
        Image img = icon.getImage();
        // The hotspot is the icon centre, e.g. (16, 16) for a 32×32 icon.
        Point hotspot = new Point(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
        rotateCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, hotspot, "Rotate Cursor");
    }

    /**
     * {@inheritDoc}
     * <p>
     * Rotate cursor when the rotate handle is hit, a rotated move cursor for the
     * outline handle, else the default cursor for the handle.
     */
    @Override
    public Cursor cursorFor(EditModeItem handle, Coordinate4D point, ImageViewTransform transform) {
        BoundedLine line = computeLine();
        // No line (missing or near-parallel planes) means no cursor at all, even for a valid
        // handle.
        if (line == null)
            return null;

        ImageIcon icon = null;
        // ROTATE returns the shared cursor; TRANSLATE builds a rotated move cursor; any other mode
        // falls through to CursorProvider.
        if (handle.getMode() == EditModeItem.ROTATE)
            return getRotateCursor();
        else if (handle.getMode() == EditModeItem.TRANSLATE)
            icon = IconLoader.getIcon("move_cursor32.png");

        if (icon != null) {
            double distance1 = point.spatialDistanceFrom(line.getStart());
            double distance2 = point.spatialDistanceFrom(line.getEnd());
            // True when the point is nearer the start; a tie selects the end.
            boolean isStart = distance2 > distance1;

            Point2D end = transform.worldToScreen((isStart) ? line.getStart() : line.getEnd());
            Point2D centre = transform.worldToScreen(line.getCentre());

            // A screen-space angle from the centre to the nearer end, so the move arrow lines up
            // with the guide as drawn.
            double angle = AngleUtilities.angleBetween(centre, end);

            java.awt.Point hotspot = new Point(icon.getIconWidth() / 2, icon.getIconHeight() / 2);

            Image img = icon.getImage();

            // The 32×32 buffer is reused across calls and cleared with the CLEAR composite first.
            // Otherwise the previously rotated icon would show through.
            if (cursorImage == null)
                cursorImage = new BufferedImage(32, 32, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g = (Graphics2D) cursorImage.getGraphics();

            Composite tempComposite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
            g.fillRect(0, 0, 32, 32);
            g.setComposite(tempComposite);

            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            AffineTransform cursorDraw = AngleUtilities.createRotationTransform(hotspot, angle);
            g.setTransform(cursorDraw);

            // Drawing from minus half the icon size centres the icon on the transform origin.
            g.drawImage(img, -icon.getIconWidth() / 2, -icon.getIconHeight() / 2, null);

            return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hotspot, "Spinny Cursor");
        } else {
            return CursorProvider.getCursor(handle);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Renders the line to rotate the view.
     */
    @Override
    public void paintOverlay(Graphics2D g2d, ImageViewTransform transform) {
        // Reset first, so a frame with no line leaves empty bounds and no last line for isEnabled
        // to compare against.
        lastLine = null;
        bounds = new Rectangle();

        BoundedLine line = computeLine();
        if (line == null)
            return;

        float lineWidth = Measurement.getScaledLineWidth(g2d);
        g2d.setColor(Measurement.getSelectedColor());
        g2d.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        drawGuide(g2d, transform, line);

        lastLine = line;
        // Cached after painting; getRectangle returns this value until the next paint.
        bounds = computeHandleBounds(line, transform, lineWidth);
    }

    /**
     * Draws the guide.
     * 
     * @param g2d the g2d
     * @param transform The view transform.
     * @param line The bounded line.
     */
    private void drawGuide(Graphics2D g2d, ImageViewTransform transform, BoundedLine line) {
        // Draw the line.
        Coordinate4D pivot = getPivot();
        // The pivot is projected onto the line so the mark is centred on the line even when the
        // pivot lies off it.
        Coordinate4D projectedPoint = line.projectPoint(pivot);
        Coordinate4D lineStart = line.getEnd();
        Coordinate4D arcStart = computeHandlePoints(line)[0];

        Point2D projectedScreenPoint = transform.worldToScreen(projectedPoint);
        Point2D lineStartScreen = transform.worldToScreen(lineStart);
        Point2D arcStartScreen = transform.worldToScreen(arcStart);
        double angle = AngleUtilities.angleBetween(projectedScreenPoint, lineStartScreen);

        AffineTransform orig = g2d.getTransform();
        // The graphics are rotated about the projected point so drawHandleMark can draw along the
        // x axis; the original transform is restored afterwards.
        g2d.transform(AngleUtilities.createRotationTransform(projectedScreenPoint, angle));
        // The half-length is the screen distance from the projected pivot to the first handle
        // point.
        drawHandleMark(g2d, (int) Math.round(projectedScreenPoint.distance(arcStartScreen)));
        g2d.setTransform(orig);
    }

    /**
     * Draws the handle mark.
     * 
     * @param g2d The Graphics2D.
     * @param screenRadius The screen radius.
     */
    private void drawHandleMark(Graphics2D g2d, int screenRadius) {
        // A segment of 2 × screenRadius through the origin, plus a filled dot 6 px across
        // (handleRadius 3).
        g2d.drawLine(-screenRadius, 0, screenRadius, 0);
        g2d.fillArc(-handleRadius, -handleRadius, 2 * handleRadius, 2 * handleRadius, 0, 360);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Bounds of rotation handle.
     */
    @Override
    public Rectangle computeBounds(Graphics2D g2d, ImageViewTransform transform) {
        // Recomputed from the current line, unlike getRectangle, which returns the bounds from the
        // last paint.
        return computeHandleBounds(computeLine(), transform, Measurement.getScaledLineWidth(g2d));
    }

    /** {@inheritDoc} */
    @Override
    public Rectangle getRectangle(ImageViewTransform transform) {
        return bounds;
    }

    /**
     * Creates a rectangle centered on the point.
     * 
     * @param point The center point.
     * @param widthRadius The horizontal radius of the rectangle.
     * @param heightRadius The vertical radius of the rectangle.
     * @return The new rectangle.
     */
    private static Rectangle centeredRect(Point2D point, double widthRadius, double heightRadius) {
        // Origin is floored and size is ceiled. Centre (10.5, 20) with radius 15 gives x = -5, y =
        // 5, width = height = 30.
        int x = (int) Math.floor(point.getX() - widthRadius);
        int y = (int) Math.floor(point.getY() - heightRadius);
        int width = (int) Math.ceil(2 * widthRadius);
        int height = (int) Math.ceil(2 * heightRadius);

        return new Rectangle(x, y, width, height);
    }

    /**
     * Computes the bounding rectangle around the handles based on the provided line
     * and transform.
     * 
     * @param line The bounded line.
     * @param transform The view transform.
     * @param strokeWidth The width of the stroke.
     * @return The bounding rectangle.
     */
    private Rectangle computeHandleBounds(BoundedLine line, ImageViewTransform transform, float strokeWidth) {
        Rectangle rect = new Rectangle();

        if (line != null) {
            Coordinate4D[] arcEnds = computeHandlePoints(line);
            // Each handle point gets a square of half-size hitPadding + stroke width (14 for a 2
            // px stroke, so 28×28), and the two are unioned. A null line gives an empty rectangle.
            rect = centeredRect(transform.worldToScreen(arcEnds[0]), hitPadding + strokeWidth, hitPadding + strokeWidth);
            rect.add(centeredRect(transform.worldToScreen(arcEnds[1]), hitPadding + strokeWidth, hitPadding + strokeWidth));
        }

        return rect;
    }

    /**
     * Computes a bounded line from the current secondary plane and current scroll
     * plane. Returns null if a plane is missing or the planes are nearly parallel.
     * 
     * @return The bounded line.
     */
    private BoundedLine computeLine() {

        BoundedPlane secondaryPlane = getViewState().getSecondaryImagePlane();
        BoundedPlane scrollPlane = view3DController.getCurrentPlane();
        if (secondaryPlane == null || scrollPlane == null)
            return null;

        // Nearly parallel planes give no usable intersection, so no line is shown.
        if (secondaryPlane.getNormal().isParallelTo(scrollPlane.getNormal(), parallelThreshold)) {
            return null;
        }

        BoundedLine lineSegment = secondaryPlane.extendedIntersect(scrollPlane);
        if (lineSegment != null) {
            // The intersection is cut down to the two handle points, centred on the pivot's
            // position along it.
            Coordinate4D[] arcEnds = computeHandlePoints(lineSegment);
            lineSegment = new BoundedLine(arcEnds[0], arcEnds[1]);
        }

        return lineSegment;
    }

    /**
     * Determines if the events handled in this rotate interaction should be
     * currently enabled.
     * 
     * @return true if currently enabled.
     */
    @Override
    public boolean isEnabled() {
        BoundedLine line = computeLine();
        // Before any line has been painted, the tool is enabled whenever a line exists. After
        // that, it is enabled only when the current line differs from the last painted one by more
        // than EPSILON.
        if (lastLine == null)
            return line != null;
        else
            return !lastLine.isNear(line, EPSILON);
    }

    /**
     * Gets the view state associated with this rotate interaction.
     * 
     * @return The view state.
     */
    private ImageViewport getViewState() {
        return imageView.getRenderContext();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Creates an EventListener that forces a repaint when the images are switched.
     */
    @Override
    public void onSelected(HelpSource source) {
        // Each selection replaces the held listener, and onDeselected removes only the one
        // currently held, so select and deselect calls must alternate.
        LineRotateTool.this.imageChangeListener = new EventListener() {

            @Override
            public void eventReceived(EventObject e) {
                getImageView(LineRotateTool.this).refresh();
            }
        };

        source.addEventListener(ImageViewImageChangedEvent.class, imageChangeListener);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Removes the event listener.
     */
    @Override
    public void onDeselected(HelpSource source) {
        source.removeEventListener(ImageViewImageChangedEvent.class, imageChangeListener);
    }

    /**
     * Gets the image view.
     * 
     * @param lineRotate the line rotate
     * @return the image view
     */
    public static ImageView getImageView(LineRotateTool lineRotate) {
        // Lets the anonymous listener reach the enclosing tool's image view.
        return lineRotate.imageView;
    }
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;

public class PanTool extends DragCursorWrapTool {
    /**
     * Minimum distance toPoint keeps from the left and right edges, reduced to half the width for
     * narrow views.
     */
    private final double EDGE_MARGIN_X = 25.0;
    private final double EDGE_MARGIN_Y = 10.0;
    private double panOffsetX;
    private double panOffsetY;
    /**
     * The views that dragging does not pan, held weakly.
     */
    private static final Set unpannedViews = Collections.newSetFromMap(new WeakHashMap());

    public PanTool(ToolContext context) {
        super(context);
    }

    @Override
    public void onMousePress(ImageView imageView, Point2D startPoint) {
        super.onMousePress(imageView, startPoint);
        // Starts each drag with no accumulated offset, so toPoint begins from the pressed
        // position.
        panOffsetX = 0.0;
        panOffsetY = 0.0;
    }

    @Override
    public void applyDrag(ImageView imageView, Point2D dragPoint) {
        // Excluded views and views without a valid image get no pan, no event and no refresh.
        if (!imageView.getRenderContext().hasValidImage() || unpannedViews.contains(imageView)) {
            return;
        }

        ImageViewport viewState = imageView.getRenderContext();
        // The screen delta in slice units
        Point2D origin = viewState.createSecondaryTransform().screenToSlicePoint(new Point2D.Double());
        Point2D moved = viewState.createSecondaryTransform().screenToSlicePoint(dragPoint);
        // Subtracting the mapped origin removes the transform's translation and leaves only the
        // scaled drag; e.g. if the origin maps to (3, 4) and the drag point to (5, 7), the pan
        // grows by (2, 3).
        Point2D previousPoint = new Point2D.Double(moved.getX() - origin.getX(), moved.getY() - origin.getY());
        imageView.pan(
            viewState.getPanX() + previousPoint.getX(),
            viewState.getPanY() + previousPoint.getY());

        // Turns the slice-unit shift into pixels by scaling with the current image's pixel size;
        // e.g. (2, 3) with pixel width and height 0.5 gives (1.0, 1.5).
        Point2D pixelPoint = toPixelPoint(imageView, previousPoint);
        imageView.getCurrentObject().fireEvent(new ImageViewEvent(imageView, pixelPoint));

        imageView.getDataSource().refreshAll();

        // Sums raw drag coordinates rather than slice units, because toPoint adds them to screen
        // points.
        panOffsetX += dragPoint.getX();
        panOffsetY += dragPoint.getY();
    }

    @Override
    public Point toPoint(ImageView imageView, Point2D point) {
        // Keeps the point inside the view, at least a margin away from its edges
        Rectangle bounds = new Rectangle(imageView.getBounds());
        // Capping at half the size keeps the lower clamp bound from exceeding the upper one; e.g.
        // a 30-wide view gets marginX 15, so every x clamps to 15.
        double marginX = Math.min(EDGE_MARGIN_X, bounds.getWidth() / 2.0);
        double marginY = Math.min(EDGE_MARGIN_Y, bounds.getHeight() / 2.0);
        // Keeps x plus the offset within [marginX, width - marginX]; e.g. width 200 and 190 + 0
        // give 175, and the int cast then truncates any fraction.
        double clampedX =
            Math.max(Math.min(bounds.getWidth() - marginX, point.getX() + panOffsetX), marginX);
        double clampedY =
            Math.max(Math.min(bounds.getHeight() - marginY, point.getY() + panOffsetY), marginY);
        return new Point((int)clampedX, (int)clampedY);
    }

    /**
     * Disabling adds the view to the shared set; because the set is weak, a discarded view drops
     * out without being re-enabled.
     */
    public static void setPanEnabled(ImageView imageView, boolean enabled) {
        if (enabled) {
            unpannedViews.remove(imageView);
        } else {
            unpannedViews.add(imageView);
        }
    }

    /**
     * Scales each coordinate by the pixel width or height of the image the view currently shows.
     */
    public static Point2D toPixelPoint(ImageView imageView, Point2D ratioPoint) {
        ImageParameters parameters =
            imageView.getDataset().getImageParameters(imageView.getCurrentImageId());
        return new Point2D.Double(
            ratioPoint.getX() * parameters.getPixelWidth(),
            ratioPoint.getY() * parameters.getPixelHeight());
    }

    @Override
    public Cursor getDefaultCursor() {
        return CursorFactory.forContext(getFrame())
            .getPanCursor();
    }

    @Override
    public ImageIcon getIcon() {
        return IconLoader.getScaledIcon("pan.png", 18, 18);
    }
}

/*
 * Base for drag tools on an image view that hide the cursor during a drag and warp it back inside
 * a central rectangle when it strays, so a drag can go on past the panel's edge. A press hides the
 * cursor and records the point. Each drag event may warp the cursor through a robot and then
 * passes a delta to the subclass's applyDrag. Release moves the pointer back to the press point
 * and restores the default cursor. The justWrapped flag links consecutive drag events, so the jump
 * a warp causes is dropped from the next delta, and every handler requires the event dispatch
 * thread.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public abstract class DragCursorWrapTool extends ViewerMouseTool {
    /**
     * Moves the real pointer in screen coordinates; createRobot supplies a robot that does nothing
     * when a real one cannot be made.
     */
    private final GuiUtilities.BaseRobot robot;
    private final ToolContext frame;
    private Point2D lastPoint;
    /**
     * Set when the latest drag warped the cursor, so the next drag's delta, which contains the
     * warp jump, is discarded.
     */
    private boolean justWrapped;
    private boolean dragging;

    public DragCursorWrapTool(ToolContext image) {
        this(image, createRobot());
    }

    public DragCursorWrapTool(ToolContext image, GuiUtilities.BaseRobot value) {
        super();
        this.robot = value;
        this.frame = image;
        this.lastPoint = new Point(0, 0);
        this.dragging = false;
    }

    @Override
    public void onMousePress(ImageView target, Point2D point) {
        EventQueueUtilities.ensureEventDispatcherThread();
        this.justWrapped = false;
        this.dragging = true;
        this.lastPoint = point;
        this.hideCursor(target, point);
    }

    @Override
    public void onMouseRelease(ImageView target, Point2D point) {
        EventQueueUtilities.ensureEventDispatcherThread();
        this.moveToLast(target);
        this.restoreCursor(target);
        this.dragging = false;
    }

    @Override
    public final void onMouseDrag(ImageView target, Point2D point, Point2D delta) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // A drag that arrives without a recorded press starts one here, hiding the cursor and
        // recording the point.
        if (!this.dragging) {
            this.onMousePress(target, point);
        }

        // Keeps the real delta for the wrap test, because delta may be replaced with zero below.
        Point2D realDelta = delta;
        // The delta right after a warp reflects the warp rather than user motion, so applyDrag
        // gets zero; clearing the flag drops only that one event.
        if (this.justWrapped) {
            delta = new Point2D.Double(0.0, 0.0);
            this.justWrapped = false;
        }

        if (this.wrapCursor(target, point, realDelta)) {
            this.justWrapped = true;
        }

        this.applyDrag(target, delta);
    }

    public abstract void applyDrag(ImageView iv, Point2D point);

    public ToolContext getFrame() {
        return this.frame;
    }

    public static GuiUtilities.BaseRobot createRobot() {
        try {
            return new GuiUtilities._SwingRobot();
        } catch (AWTException e) {
            DebugUtilities.printWarning("Failed to create robot for wrapping cursor - Some viewing tools may not function properly ");
            // Fallback whose mouseMove does nothing: dragging still works, but the cursor never
            // wraps.
            return new GuiUtilities.BaseRobot() {
                @Override
                public void mouseMove(int x, int y) {
                }
            };
        }
    }

    /**
     * Returns the x to warp to: the opposite edge when the point is past either side of the
     * rectangle, else -1. The -1 sentinel cannot clash with a real edge because wrapBounds gives
     * non-negative edges. Example: for an edge range of 100 to 300, x 310 gives 100 and x 90 gives
     * 300.
     */
    private double edgeX(Rectangle rect, Point2D originalPoint, Point2D newPoint) {
        double maxx = DragCursorWrapTool.maxX(rect);
        double x = originalPoint.getX();
        double value;
        if (x > maxx) {
            value = rect.getX();
        } else if (x < rect.getX()) {
            value = maxx;
        } else {
            value = -1.0;
        }

        return value;
    }

    private double edgeY(Rectangle rect, Point2D originalPoint, Point2D newPoint) {
        double maxy = DragCursorWrapTool.maxY(rect);
        double y = originalPoint.getY();
        double result;
        if (y > maxy) {
            result = rect.getY();
        } else if (y < rect.getY()) {
            result = maxy;
        } else {
            result = -1.0;
        }

        return result;
    }

    private static double maxX(Rectangle rect) {
        return rect.getX() + rect.getWidth();
    }

    private static double maxY(Rectangle rect) {
        return rect.getY() + rect.getHeight();
    }

    /**
     * A rectangle centred in the view, with a quarter of each dimension trimmed from every side;
     * for a 400 by 200 view, m is 100 and y is 50, giving x 100, y 50, 200 wide and 100 high.
     */
    private static Rectangle wrapBounds(ImageView target) {
        int m = (int) (target.getBounds().getWidth() * 0.25);
        int y = (int) (target.getBounds().getHeight() * 0.25);
        Rectangle r = new Rectangle(target.getWidth(), target.getHeight());
        r.grow(-m, -y);
        return r;
    }

    private void moveCursor(ImageView target, double ox, double oy) {
        if (this.robot == null) {
            return;
        }

        // Truncates to whole pixels and converts from the view's coordinates to screen
        // coordinates, which the robot uses.
        Point p = new Point((int) ox, (int) oy);
        SwingUtilities.convertPointToScreen(p, target);
        this.robot.mouseMove(p.x, p.y);
    }

    private boolean wrapCursor(ImageView target, Point2D originalPoint, Point2D newPoint) {
        Rectangle r = wrapBounds(target);
        // A delta of half the rectangle's width or height or more is not wrapped. With the 200 by
        // 100 rectangle above, that is 100 in x or 50 in y. A warp jumps at least the rectangle's
        // full width or height, so the delta that follows one cannot set off another.
        if (this.isOutside(newPoint, r)) {
            return false;
        }

        double xEdge = this.edgeX(r, originalPoint, newPoint);
        double yEdge = this.edgeY(r, originalPoint, newPoint);
        int isX = xEdge >= 0.0 ? 1 : 0;
        int isY = yEdge >= 0.0 ? 1 : 0;
        // True when either axis crossed; an axis that did not cross keeps its current coordinate
        // in the warp.
        boolean isBoth = isX != 0 || isY != 0;
        if (isBoth) {
            this.moveCursor(target, isX != 0 ? xEdge : originalPoint.getX(), isY != 0 ? yEdge : originalPoint.getY());
        }

        return isBoth;
    }

    private boolean isOutside(Point2D p, Rectangle r) {
        return Math.abs(p.getX()) >= r.getWidth() / 2.0 || Math.abs(p.getY()) >= r.getHeight() / 2.0;
    }

    private void hideCursor(ImageView target, Point2D p) {
        // Hide the cursor while dragging
        this.getFrame().getImageLayout().getPanel().setCursor(GuiUtilities.getBlankCursor());
    }

    private void restoreCursor(ImageView target) {
        // Deferred with invokeLater, so the default cursor is set after the current release event
        // has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DragCursorWrapTool.this.getFrame().getImageLayout().getPanel().setCursor(DragCursorWrapTool.this.getFrame().getModel().getTarget().getDefaultCursor());
            }
        });
    }

    /**
     * Puts the pointer back where the drag began, because lastPoint is recorded only on press.
     */
    private void moveToLast(ImageView target) {
        Point p = this.toPoint(target, this.lastPoint);
        this.moveCursor(target, p.getX(), p.getY());
    }

    /**
     * Truncates both coordinates toward zero.
     */
    public Point toPoint(ImageView target, Point2D online) {
        return new Point((int) online.getX(), (int) online.getY());
    }
}

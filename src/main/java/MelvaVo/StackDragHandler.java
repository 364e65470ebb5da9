/*
 * Turns vertical right-button drags and mouse-wheel turns on a component into step counts for a
 * StepListener. On a right press the cursor is hidden and the press point is saved. Each drag
 * event converts the vertical distance from that point into whole ten-pixel steps, carries the
 * remainder forward, and uses a robot to move the pointer back to the press point, so motion is
 * always measured from a fixed point. Release moves the pointer back and restores the saved
 * cursor; wheel rotation is passed on directly.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class StackDragHandler implements MouseMotionListener, MouseWheelListener, MouseListener
{
    private static final double PIXELS_PER_STEP = 10.0;
    /**
     * Shared by all handlers and created once when the class loads; if creation fails, a no-op
     * robot is used, so the pointer is never recentred and each delta then grows from the press
     * point.
     */
    private static final GuiUtilities.BaseRobot robot = createRobot();
    private final StepListener listener;

    /**
     * Set on the first right press and not cleared on release.
     */
    private Point pressPoint;
    private Cursor savedCursor;
    /**
     * Leftover pixels, less than one step, carried from one drag event to the next.
     */
    private int residual;

    public static void install(final JComponent component, final StepListener listener)
    {
        Preconditions.checkNotNull(component);
        // This is the only way to build a handler; the listener must be non-null.
        final StackDragHandler handler = new StackDragHandler(listener);
        component.addMouseListener(handler);
        component.addMouseMotionListener(handler);
        component.addMouseWheelListener(handler);
    }

    private StackDragHandler(final StepListener listener)
    {
        this.listener = Preconditions.checkNotNull(listener);
    }

    public void mousePressed(final MouseEvent event)
    {
        // Only the right button starts a stepping gesture.
        if (!SwingUtilities.isRightMouseButton(event))
        {
            return;
        }

        final Component component = event.getComponent();
        pressPoint = event.getLocationOnScreen();
        savedCursor = component.getCursor();
        // Resetting here keeps leftover pixels from a previous gesture out of the new one.
        residual = 0;
        component.setCursor(GuiUtilities.getBlankCursor());
    }

    public void mouseReleased(final MouseEvent event)
    {
        if (pressPoint == null || !SwingUtilities.isRightMouseButton(event))
        {
            return;
        }

        recenterCursor();
        event.getComponent().setCursor(savedCursor);
    }

    public void mouseDragged(final MouseEvent event)
    {
        if (pressPoint == null || !SwingUtilities.isRightMouseButton(event))
        {
            return;
        }

        final int steps = stepsFor(event.getLocationOnScreen());
        if (steps != 0)
        {
            listener.onStep(steps);
        }

        // Moving the pointer back makes the next event's delta relative to the press point again.
        recenterCursor();
    }

    /**
     * Example: residual 4 and dy 17 give 21 pixels, so 2 steps with residual 1; dy -13 from zero
     * gives -1 step with residual -3, because the cast truncates toward zero.
     */
    private int stepsFor(final Point currentPoint)
    {
        final int deltaPixels = residual + deltaY(currentPoint);
        final int deltaSteps = (int)(deltaPixels / PIXELS_PER_STEP);
        residual = (int)(deltaPixels - (deltaSteps * PIXELS_PER_STEP));

        return deltaSteps;
    }

    private int deltaY(final Point currentPoint)
    {
        return currentPoint.y - pressPoint.y;
    }

    private void recenterCursor()
    {
        robot.mouseMove(pressPoint.x, pressPoint.y);
    }

    public void mouseWheelMoved(final MouseWheelEvent event)
    {
        // Rotation up or away from the user is negative, so one such notch sends -1.
        listener.onStep(event.getWheelRotation());
    }

    private static GuiUtilities.BaseRobot createRobot()
    {
        try
        {
            return new GuiUtilities._SwingRobot();
        }
        catch (final AWTException e)
        {
            DebugUtilities.printWarning("Failed to create robot for thumbnail stacking handler - thumbnail stacking may not function properly ");
            // Fallback robot whose mouseMove does nothing.
            return new GuiUtilities.BaseRobot()
            {
                public void mouseMove(final int x, final int y)
                {
                }
            };
        }
    }

    public void mouseMoved(final MouseEvent event)
    {
    }

    public void mouseClicked(final MouseEvent event)
    {
    }

    public void mouseEntered(final MouseEvent event)
    {
    }

    public void mouseExited(final MouseEvent event)
    {
    }
}

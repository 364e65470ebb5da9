/*
 * Scrolls a JScrollPane's view sideways while a drag pointer stays near its left or right edge.
 * updateAutoscroll starts the helper when the pointer is within EDGE_MARGIN pixels of an edge and
 * stops it otherwise. Once started, a repeating Swing Timer fires every 80 ms. Each tick moves a
 * target rectangle and asks the view to scroll it into sight, until the view reaches that edge.
 * start and stop share the timer, direction, target area and start time. start must not be called
 * while the timer runs.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class DragHelper
{
    private static final int TIMER_DELAY = 80;
    private static final int SMALL_STEP = 20;
    private static final int EDGE_MARGIN = 40;

    private final JScrollPane scrollPane;
    private Rectangle autoscrollArea = null;
    private Timer timer;
    private ScrollDirection direction;
    private long startTime;

    public DragHelper(JScrollPane scrollPane)
    {
        this.scrollPane = scrollPane;
        timer = new Timer(TIMER_DELAY, createTimerListener());
        timer.setRepeats(true);
        timer.setInitialDelay(TIMER_DELAY);
        timer.setDelay(TIMER_DELAY);
    }

    public void start(ScrollDirection direction)
    {
        if (isRunning())
            throw new IllegalStateException("Autoscroll timer already running. Must be stopped first");
        this.direction = direction;
        // The first target is a strip SMALL_STEP wide, just outside the visible area on the
        // scrolling side. Example: a view rect at x=100 with width 500, scrolling RIGHT, gives a
        // strip at x=600 with width 20.
        autoscrollArea = computeOutside(direction, scrollPane.getViewport().getViewRect(), SMALL_STEP);
        startTime = System.currentTimeMillis();
        timer.start();
    }

    public boolean isRunning()
    {
        return timer.isRunning();
    }

    public void stop()
    {
        if (!isRunning())
            return;
        timer.stop();
        autoscrollArea = null;
    }

    private ActionListener createTimerListener()
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Each tick shifts the previous target by the current step and sets its width to
                // that step. Example, RIGHT from x=600: the next target is x=620, width 20. Once a
                // second has passed since start, the next is x=660, width 40.
                autoscrollArea = computeInside(direction, autoscrollArea, stepSizeFor(elapsedMillis()));
                // The edge test comes before scrolling, so the tick that finds the view at its
                // edge stops the timer without scrolling again.
                if (atEdge(scrollPane, direction))
                    stop();
                else
                    ((JComponent)scrollPane.getViewport().getView()).scrollRectToVisible(autoscrollArea);
            }
        };
    }

    private static int stepSizeFor(long elapsedTime)
    {
        if (elapsedTime >= 1000)
            return EDGE_MARGIN; // 1 second
        else
            return SMALL_STEP;
    }

    private long elapsedMillis()
    {
        return System.currentTimeMillis()-startTime;
    }

    private static Rectangle computeOutside(ScrollDirection direction, Rectangle viewRect, int margin)
    {
        if (direction == ScrollDirection.LEFT)
            return new Rectangle(viewRect.x - margin, viewRect.y, margin, viewRect.height);
        else
            return new Rectangle(viewRect.x + viewRect.width, viewRect.y, margin, viewRect.height);
    }

    private static Rectangle computeInside(ScrollDirection direction, Rectangle viewRect, int margin)
    {
        if (direction == ScrollDirection.LEFT)
            return new Rectangle(viewRect.x - margin, viewRect.y, margin, viewRect.height);
        else
            return new Rectangle(viewRect.x + margin, viewRect.y, margin, viewRect.height);
    }

    public static boolean atEdge(JScrollPane scrollPane, ScrollDirection direction)
    {
        Rectangle viewRect = scrollPane.getViewport().getViewRect();
        Component view = scrollPane.getViewport().getView();
        // LEFT counts as at the edge when the visible area starts at x 0 or less. RIGHT counts
        // when the visible area's right side reaches the view's full width.
        if (direction == ScrollDirection.LEFT)
            return viewRect.x <= 0;
        else
            return (viewRect.x + viewRect.width) >= view.getWidth();
    }

    public static void updateAutoscroll(Point position, JScrollPane scrollPane, DragHelper helper)
    {
        Rectangle viewRect = scrollPane.getViewport().getViewRect();
        // With no horizontal scrollbar showing, this returns without starting or stopping the
        // helper.
        if (!scrollPane.getHorizontalScrollBar().isShowing())
            return;

        ScrollDirection direction = null;
        // position.x is measured against the visible width, so it is taken relative to the
        // viewport. Example: width 500 and x=470 leave 30 px, which is within 40, so the direction
        // is RIGHT.
        if (position.x <= EDGE_MARGIN)
            direction = ScrollDirection.LEFT;
        else if ((viewRect.width-position.x) <= EDGE_MARGIN)
            direction = ScrollDirection.RIGHT;

        if (direction != null) {
            // A running helper keeps its first direction, even if the pointer moves to the other
            // edge. It starts only when the view is not already at the edge it would scroll
            // toward.
            if (!helper.isRunning() && !atEdge(scrollPane, direction))
                helper.start(direction);
        } else {
            if (helper.isRunning())
                helper.stop();
        }
    }
}

/*
 * Opens a StandInSession, applies a 2x2 series layout, and on the event dispatch thread sends
 * synthetic press, release and click events at each view, first as a single and then as a double
 * click. After each view's clicks it expects that view to be selected. It then moves the real
 * pointer with Robot over view 1 and waits until the frame reports that view as the film box under
 * the mouse.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Series Layout 2x2: a double-click on a view selects that view, and the film box under the mouse
 * pointer is the one the pointer is over.
 */
class ViewUnderPointTest {

    @Test
    void aDoubleClickSelectsTheViewClicked() throws Exception {
        try (StandInSession login = new StandInSession()) {
            // Near each view's top left corner, where a point taken for another view's lands
            // elsewhere
            EventQueue.invokeAndWait(() -> {
                final ViewingArea layout = login.frame().getImageLayout();
                // validate lays the frame out so the views have their final bounds before points
                // are converted.
                layout.applyGridLayout(new GridElementLayout(2, 2), true);
                login.frame().validate();
                // Walking from index 3 down to 0 means each assertion follows clicks on a
                // different view than the previous one.
                for (int index = 3; index >= 0; index--) {
                    final FilmBox view = layout.getSeriesView(index);
                    // Events are dispatched to the panel, so the point 20,20 inside the view is
                    // converted to the panel's coordinates.
                    final Point point = SwingUtilities.convertPoint(view, 20, 20, layout.getPanel());
                    for (int clickCount = 1; clickCount <= 2; clickCount++) {
                        for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                            layout.getPanel().dispatchEvent(new MouseEvent(layout.getPanel(), id, System.currentTimeMillis(),
                                id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, point.x, point.y, clickCount, false, MouseEvent.BUTTON1));
                        }
                    }
                    assertSame(view, layout.getSelectedSeriesView());
                }
            });
            // The one-element array lets the lambda pass the screen point out of invokeAndWait.
            final Point[] onScreen = new Point[1];
            EventQueue.invokeAndWait(() -> {
                final FilmBox view = login.frame().getImageLayout().getSeriesView(1);
                onScreen[0] = view.getLocationOnScreen();
                onScreen[0].translate(20, 20);
            });
            // Robot moves the real pointer, so the frame learns of the hover asynchronously and
            // the check polls with waitFor.
            new Robot().mouseMove(onScreen[0].x, onScreen[0].y);
            StandInSession.waitFor(() -> login.frame().getFilmBoxUnderMouse() == login.frame().getImageLayout().getSeriesView(1));
        }
    }
}

/*
 * Receives mouse events from the viewing area panel and passes each one on to the image view under
 * the pointer. It converts the event into that view's coordinates and hands it to the host's
 * current ImageMouseHandler; events over no image view are dropped. Three fields carry state
 * across events: dragStart ties a drag to the view where it began, and lastPoint and previousPoint
 * give the movement between successive events. A press marks a refresh as pending and fires an
 * ImageViewMousePressEvent, and a release over a view clears the pending flag.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

public class ViewerMouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener
{
    /**
     * Supplies the source panel, the view lookup, the refresh flag, the event context and the host
     * whose target receives every forwarded event.
     */
    private final ViewingArea viewer;

    /**
     * Held in viewing area coordinates, unlike the two points below; it is null between a release
     * and the next press or drag.
     */
    private Point dragStart = null;
    /**
     * Held in the coordinates of the view that the latest forwarded event was converted to.
     * previousPoint is the point before it, and their difference is the movement passed on for
     * drags and moves.
     */
    private Point lastPoint = new Point();
    private Point previousPoint = new Point();

    public ViewerMouseHandler(ViewingArea viewer)
    {
        this.viewer = viewer;
    }


    ////////////////////////////////////////////////////////////
    ////// MouseListener

    public void mouseEntered(MouseEvent event)
    {
        // When the pointer enters a gap between views there is no translated event, so nothing is
        // forwarded.
        MouseEvent translatedEvent = translateEvent(event);
        if (null == translatedEvent) { return; }
        ImageView view = (ImageView) translatedEvent.getSource();
        getImageContainer().mouseEntered(view, translatedEvent);
    }


    public void mouseExited(MouseEvent event)
    {
        MouseEvent translatedEvent = translateEvent(event);
        if (null == translatedEvent) { return; }
        ImageView view = (ImageView) translatedEvent.getSource();
        getImageContainer().mouseExited(view, translatedEvent);
    }


    /**
     * @see MouseListener#mousePressed
     */
    public void mousePressed(MouseEvent evnt)
    {
        MouseEvent translatedEvent = translateEvent(evnt);
        if (null == translatedEvent) { return; }

        // start the potential drag
        dragStart = evnt.getPoint();
        // Unlike dragStart, which keeps the raw panel point so mouseDragged can find this view
        // again, lastPoint is in view coordinates. previousPoint is reset to it so the first drag
        // step is measured from the press, not from an older move.
        lastPoint = translatedEvent.getPoint();
        previousPoint = lastPoint;
        ImageView view = (ImageView) translatedEvent.getSource();

        getImageContainer().mousePressed(view, mouseButtonOf(translatedEvent), evnt.isControlDown(), lastPoint);

        // Set here and cleared in mouseReleased when the release lands on a view.
        viewer.setRefreshPending(true);

        // The component is the view under the press, because the conversion made that view the
        // event's source.
        viewer.getContext().fireEvent(new ImageViewMousePressEvent(translatedEvent.getComponent()));
    }


    /**
     * @see MouseListener#mouseClicked
     */
    public void mouseClicked(MouseEvent event)
    {
        MouseEvent translatedEvent = translateEvent(event);
        if (null == translatedEvent) { return; }

        ImageView view = (ImageView) translatedEvent.getSource();
        int clickCount = translatedEvent.getClickCount();

        previousPoint = translatedEvent.getPoint();
        lastPoint = translatedEvent.getPoint();
        // A single click is forwarded only when the extended modifiers show none of the three
        // buttons still down; e.g. a left click made while the right button is held is not
        // forwarded.
        if ((1 == clickCount) && (0 == (translatedEvent.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)))) {
            getImageContainer().mouseClicked(view, mouseButtonOf(translatedEvent), lastPoint);
        } else if (2 == clickCount) {
            // A double click goes to hoverOutsideGraphic instead; a click count of three or more
            // matches neither branch and is ignored.
            getImageContainer().hoverOutsideGraphic(view, mouseButtonOf(translatedEvent), lastPoint);
        }
    }


    /**
     * @see MouseListener#mouseReleased
     */
    public void mouseReleased(MouseEvent evnt)
    {
        // Cleared before the view check, so a release over a gap still ends the drag.
        dragStart = null;

        MouseEvent translatedEvent = translateEvent(evnt);
        if (null == translatedEvent) { return; }

        viewer.setRefreshPending(false);

        lastPoint = translatedEvent.getPoint();
        ImageView view = (ImageView) translatedEvent.getSource();

        getImageContainer().mouseReleased(view, mouseButtonOf(translatedEvent), lastPoint);
    }


    ////////////////////////////////////////////////////////////
    ////// MouseMotionListener

    public void mouseDragged(MouseEvent reportingEvent)
    {
        // A drag can arrive with no recorded press, e.g. after a press over a gap; the drag then
        // anchors at its own first point.
        if (null == dragStart) {
            dragStart = reportingEvent.getPoint();
        }

        // The view is looked up from dragStart, not from the current point, so a drag keeps going
        // to the view it started in even after the pointer leaves that view. If there is no view
        // under dragStart, the drag is ignored.
        ImageView viewUnderDrag = imageViewAt(dragStart);
        if (null == viewUnderDrag) { return; }

        MouseEvent translatedEvent = convertEvent(reportingEvent, viewUnderDrag);
        if (null == translatedEvent) { return; }

        lastPoint = translatedEvent.getPoint();

        // Movement since the previous forwarded event, e.g. previousPoint (10, 20) and lastPoint
        // (13, 18) give (3, -2).
        Point distance = new Point(lastPoint.x - previousPoint.x, lastPoint.y - previousPoint.y);
        ImageView view = viewUnderDrag;
        getImageContainer().finishDrag(view, mouseButtonOf(translatedEvent), lastPoint, distance);
        previousPoint = lastPoint;
    }


    public void mouseMoved(MouseEvent event)
    {
        MouseEvent translatedEvent = translateEvent(event);
        if (null == translatedEvent) { return; }
        lastPoint = translatedEvent.getPoint();

        // distance is the movement since the last move, regardless of the origin
        Point distance = new Point(lastPoint.x - previousPoint.x, lastPoint.y - previousPoint.y);

        ImageView view = (ImageView) translatedEvent.getSource();
        // A move with no button is forwarded through the container's mouseDragged, together with
        // the movement since the last point. previousPoint then advances, so each movement value
        // covers a single event.
        getImageContainer().mouseDragged(view, mouseButtonOf(translatedEvent), lastPoint, distance);
        previousPoint = lastPoint;
    }


    ////////////////////////////////////////////////////////////
    ////// MouseWheelListener
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        MouseEvent translatedEvent = translateEvent(event);
        if (null == translatedEvent) { return; }
        // The cast holds because converting a MouseWheelEvent yields a MouseWheelEvent.
        getImageContainer().mouseWheelMoved((MouseWheelEvent) translatedEvent);
    }


    ////////////////////////////////////////////////////////////
    ////// UTILITY METHODS FOR HANDLING MOUSE EVENTS

    public static int mouseButtonOf(MouseEvent event)
    {
        if (SwingUtilities.isLeftMouseButton(event)) {
            return MouseEvent.BUTTON1;
        } else if (SwingUtilities.isMiddleMouseButton(event)) {
            return MouseEvent.BUTTON2;
        } else if (SwingUtilities.isRightMouseButton(event)) {
            return MouseEvent.BUTTON3;
        } else {
            // When no button is recognised, as in a plain move, BUTTON1 is reported.
            return MouseEvent.BUTTON1;
        }
    }


    /**
     * True only when the event reports a left, middle or right button, whereas mouseButtonOf falls
     * back to BUTTON1.
     */
    public static boolean isAnyMouseButton(MouseEvent event)
    {
        return (SwingUtilities.isLeftMouseButton(event) || SwingUtilities.isMiddleMouseButton(event) || SwingUtilities.isRightMouseButton(event));
    }


    /**
     * Converts an event from the viewing area to the ImageView under its point.
     *
     * @param event
     * @return the converted event, or null if there is no ImageView at the event's point
     */
    private MouseEvent translateEvent(MouseEvent event)
    {
        // Events are expected only from the viewing area panel, because both the view lookup and
        // the conversion treat the point as panel coordinates; the assert checks this only when
        // assertions are enabled.
        assert viewer.getPanel() == event.getSource();
        return convertEvent(event, imageViewAt(event.getPoint()));
    }


    /**
     * @param event
     * @param subview the target view -- if null returns null
     * @return the given event converted to coordinates for the subview
     */
    private MouseEvent convertEvent(MouseEvent event, ImageView subview)
    {
        if (null == subview) { return null; }
        // Converts the point from the panel into the subview's coordinate space and makes the
        // subview the new source.
        return SwingUtilities.convertMouseEvent(viewer.getPanel(), event, subview);
    }


    /**
     * This method returns the image view at the given position.
     *
     * @param position in viewing area coordinates
     * @return the ImageView at the position, or null
     */
    private ImageView imageViewAt(Point position)
    {
        return viewer.findImageViewAt(position);
    }


    private ImageMouseHandler getImageContainer()
    {
        // The target is fetched on every event, so a change of target on the host takes effect at
        // the next event.
        return viewer.getHost().getTarget();
    }
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The viewing area's mouse handler: ViewerMouseHandler hands it the events over an image view, and
 * it passes them to the tool of the pressed button (left, middle or right). Moves without a button,
 * the cursor and the wheel go to the default tool. Subclasses (the magnifier glass, measurements)
 * take over some gestures and leave the rest to these tools.
 */
public class ImageMouseHandler
{
    /** Wheel decorators installed on viewing-area containers, see installWheelHandler. */
    private static final Map WHEEL_DECORATORS = new WeakHashMap();

    /**
     * Each tool may be null; a null tool makes events for its button do nothing.
     */
    private ViewerMouseTool leftTool;
    private ViewerMouseTool middleTool;
    private ViewerMouseTool rightTool;
    private ViewerMouseTool defaultTool;

    public ViewerMouseTool getLeftTool()
    {
        return leftTool;
    }

    public void setLeftTool(ViewerMouseTool leftTool)
    {
        this.leftTool = leftTool;
    }

    public ViewerMouseTool getMiddleTool()
    {
        return middleTool;
    }

    public void setMiddleTool(ViewerMouseTool middleTool)
    {
        this.middleTool = middleTool;
    }

    public ViewerMouseTool getRightTool()
    {
        return rightTool;
    }

    public void setRightTool(ViewerMouseTool rightTool)
    {
        this.rightTool = rightTool;
    }

    public ViewerMouseTool getDefaultTool()
    {
        return defaultTool;
    }

    public void setDefaultTool(ViewerMouseTool defaultTool)
    {
        this.defaultTool = defaultTool;
    }

    /** The tool of a button (MouseEvent.BUTTON1 to BUTTON3); null when none is set. */
    public ViewerMouseTool getTool(int button)
    {
        // Any other button number, including NOBUTTON, falls through to the default tool, not to
        // null.
        switch (button) {
        case MouseEvent.BUTTON1:
            return leftTool;
        case MouseEvent.BUTTON2:
            return middleTool;
        case MouseEvent.BUTTON3:
            return rightTool;
        default:
            return defaultTool;
        }
    }

    public Cursor getDefaultCursor()
    {
        // Without a default tool, the system default cursor is used.
        return defaultTool == null ? Cursor.getDefaultCursor() : defaultTool.getDefaultCursor();
    }

    public void applyCursor(ImageView view, Cursor cursor)
    {
        view.setCursor(cursor);
    }

    /** The pointer entered the view: it takes the default tool's cursor there. */
    public void mouseEntered(ImageView view, MouseEvent event)
    {
        // Takes the default tool's cursor at the entry point, or the system cursor if no default
        // tool is set.
        applyCursor(view, defaultTool == null ? Cursor.getDefaultCursor() : defaultTool.getCursorAt(view, event.getPoint()));
    }

    public void mouseExited(ImageView view, MouseEvent event)
    {
        // Leaving the view always restores the system cursor, whatever tool is set.
        applyCursor(view, Cursor.getDefaultCursor());
    }

    /**
     * @param controlDown true while the control key is held (ViewerMouseHandler passes it)
     */
    public void mousePressed(ImageView view, int button, boolean controlDown, Point2D at)
    {
        // controlDown is not used by this implementation.
        ViewerMouseTool tool = getTool(button);
        if (tool != null) {
            // The cursor is set before the press is passed on, so the tool can still change it.
            applyCursor(view, tool.getCursorAt(view, at));
            tool.onMousePress(view, at);
        }
    }

    /** A single click with no button held; the press and release went to the tools already. */
    public void mouseClicked(ImageView view, int button, Point2D at)
    {
    }

    /** A double click. */
    public void hoverOutsideGraphic(ImageView view, int button, Point2D at)
    {
    }

    public void mouseReleased(ImageView view, int button, Point2D at)
    {
        // Goes to the tool of the released button, which the caller passes; it is not tracked from
        // the press.
        ViewerMouseTool tool = getTool(button);
        if (tool != null) {
            tool.onMouseRelease(view, at);
        }
    }

    /**
     * A drag step.
     *
     * @param distance the movement since the previous step
     */
    public void finishDrag(ImageView view, int button, Point2D at, Point2D distance)
    {
        // Each drag step goes to the tool of the given button, with the movement since the
        // previous step.
        ViewerMouseTool tool = getTool(button);
        if (tool != null) {
            tool.onMouseDrag(view, at, distance);
        }
    }

    /** A move with no button pressed: the default tool's cursor follows the pointer. */
    public void mouseDragged(ImageView view, int button, Point2D at, Point2D distance)
    {
        // Without a default tool, the cursor is left as it is.
        if (defaultTool != null) {
            applyCursor(view, defaultTool.getCursorAt(view, at));
        }
    }

    /**
     * The wheel goes to the default tool, as the wheel decorator of the view's container (if one is
     * installed) changes it.
     */
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // The event source must be an ImageView; any other source throws ClassCastException.
        ImageView view = (ImageView) event.getSource();
        ViewerMouseTool tool = defaultTool;
        // Walks up from the view's parent. The nearest container with a decorator wins, and those
        // above it are ignored.
        for (Container parent = view.getParent(); parent != null; parent = parent.getParent()) {
            ImageViewDecorator decorator = (ImageViewDecorator) WHEEL_DECORATORS.get(parent);
            if (decorator != null) {
                // The decorator may replace the tool; if it returns null, the wheel event is
                // dropped.
                tool = decorator.decorate(view, tool);
                break;
            }
        }
        if (tool != null) {
            tool.onMouseWheel(view, event);
        }
    }

    /**
     * A popup trigger over an image view in the container shows the factory's menu for that view.
     */
    public static void installPopupMenu(final Component container, final PopupMenuFactory factory)
    {
        container.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Checked on both press and release because platforms differ on which of the two
                // is the popup trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopup(e);
            }

            private void showPopup(MouseEvent e)
            {
                if (!e.isPopupTrigger()) {
                    return;
                }
                // Takes the image view under the pointer, or the image view that contains the
                // deepest component there.
                Component deepest = SwingUtilities.getDeepestComponentAt(container, e.getX(), e.getY());
                ImageView view = deepest instanceof ImageView ? (ImageView) deepest
                    : (ImageView) SwingUtilities.getAncestorOfClass(ImageView.class, deepest);
                // No menu appears outside an image view, or when the factory returns null.
                JPopupMenu menu = view == null ? null : factory.createPopupMenu(view);
                if (menu != null) {
                    // The menu is placed at the event's coordinates within the container.
                    menu.show(container, e.getX(), e.getY());
                }
            }
        });
    }

    /** Wheel events over the container's image views go through the decorator. */
    public static void installWheelHandler(Component container, ImageViewDecorator decorator)
    {
        // Installing again for the same container replaces its decorator. The weak keys let an
        // unreferenced container drop out of the map.
        WHEEL_DECORATORS.put(container, decorator);
    }
}

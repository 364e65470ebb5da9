/*
 * Starts drag-and-drop of an image view out of a ViewingArea's panel. enable attaches a default
 * gesture recognizer for copy or move actions, and disable detaches it. A gesture made without the
 * middle or right button held becomes a drag of the ImageView under the drag origin, wrapped in an
 * ImageViewTransferable. Cursors come from a DragCursorListener set up with the link-drop and
 * link-no-drop cursors. The viewer is held only through a WeakReference.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.lang.ref.WeakReference;

public class ImageDragHandler implements DragGestureListener
{
    private final DragSource dragSource;

    private final String sourceName;
    private final DragMode validityPolicy;
    private final DragCursorListener dragListener;

    /**
     * getViewer returns null once the viewer has been garbage collected.
     */
    private final WeakReference viewerRef;

    /**
     * Non-null exactly while enabled, so repeated enable or disable calls do nothing.
     */
    private DragGestureRecognizer recognizer;

    public ImageDragHandler(final ViewingArea viewer, final String source, final DragMode imageValidityPolicy)
    {
        viewerRef = new WeakReference(viewer);

        dragSource = new DragSource();

        sourceName = source;
        validityPolicy = imageValidityPolicy;

        dragListener = new DragCursorListener(DragSource.DefaultLinkDrop, DragSource.DefaultLinkNoDrop);
    }

    private ViewingArea getViewer()
    {
        return (ViewingArea)viewerRef.get();
    }

    public void dragGestureRecognized(final DragGestureEvent dge)
    {
        if (isPlainDrag(dge))
        {
            beginDrag(dge);
        }
    }

    // Drags with the middle or right mouse button held are ignored.
    private boolean isPlainDrag(final DragGestureEvent dge)
    {
        final int modifiers = dge.getTriggerEvent().getModifiersEx();

        // A plain left-button drag has neither mask bit set, so the result is zero and the drag
        // proceeds.
        return (modifiers & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0;
    }

    public void enable()
    {
        if (recognizer != null)
        {
            return;
        }

        recognizer = dragSource.createDefaultDragGestureRecognizer(getViewer().getPanel(), DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public void disable()
    {
        if (recognizer == null)
        {
            return;
        }

        recognizer.removeDragGestureListener(this);
        recognizer = null;

        dragSource.removeDragSourceListener(dragListener);
    }

    private void beginDrag(final DragGestureEvent dge)
    {
        // The pending refresh is cleared before the view lookup, even when no drag follows.
        getViewer().setRefreshPending(false);

        final ImageView view = getViewer().findImageViewAt(dge.getDragOrigin());
        if (view == null)
        {
            return;
        }

        final boolean valid = view.getRenderContext().hasValidImage();
        // Under REQUIRE_VALID_IMAGE a view without a valid image starts no drag; any other policy
        // lets it through.
        if (validityPolicy == DragMode.REQUIRE_VALID_IMAGE && !valid)
        {
            return;
        }

        if (!StringCheck.isStringBlank(sourceName))
        {
            Log.trace("DragGestureRecognized from " + sourceName + " " + String.valueOf(view.getDataSource()));
        }

        try
        {
            // The drag opens with the exit cursor; DragCursorListener switches to the enter cursor
            // over targets. A rejected drag is only logged.
            dge.startDrag(dragListener.getExitCursor(), createTransferable(view), dragListener);
        }
        catch (final InvalidDnDOperationException e)
        {
            Log.warning("Starting the drag failed with an InvalidDnDOperationException: \"" + e.getMessage() + "\".");
        }
    }

    /**
     * Each drag gets a new ImageViewTransferable wrapping the view.
     */
    public Transferable createTransferable(final ImageView view)
    {
        return new ImageViewTransferable(view);
    }
}

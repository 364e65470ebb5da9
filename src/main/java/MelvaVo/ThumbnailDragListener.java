/*
 * Reacts to drag gestures on a thumbnail owned by an ImageDragSpecification, reaching its view,
 * drag model and drag context through static accessors. dragStarted creates a task from the view
 * state and shows the drag context popup at the press point in screen coordinates. dragEnded hides
 * that popup.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.Point;

public class ThumbnailDragListener
    implements DragSupportListener
{
    public final ImageDragSpecification owner;

    public ThumbnailDragListener(final ImageDragSpecification owner)
    {
        this.owner = owner;
    }

    /**
     * Has the drag model locate the view's series before starting the drag context at the press
     * point in screen coordinates.
     */
    @Override // DragSupportListener
    public void dragStarted(final Point mouseOffset)
    {
        DebugUtilities.printTrace("Drag started for thumbnail dataset " + ImageDragSpecification.getView(owner).getViewState().getDescription());
        ImageDragSpecification.getDragModel(owner).createTask(ImageDragSpecification.getView(owner).getViewState());
        ImageDragSpecification.getDragContext(owner).showPopup(toScreenPoint(mouseOffset, ImageDragSpecification.getView(owner).getComponent()), ImageDragSpecification.getView(owner).getComponent());
    }
    
    private Point toScreenPoint(final Point mouseOffset, final Component comp)
    {
        // The component must be showing on screen, or getLocationOnScreen throws
        // IllegalComponentStateException. Example: offset (10, 5) on a component at (200, 300)
        // gives (210, 305).
        final Point thisWinLoc = comp.getLocationOnScreen();
        return new Point(mouseOffset.x + thisWinLoc.x, mouseOffset.y + thisWinLoc.y);
    }

    @Override // DragSupportListener
    public void dragEnded()
    {
        ImageDragSpecification.getDragContext(owner).hidePopup();
    }
}

/*
 * Swing drop-target listener for the viewer. While a drag moves over it, the listener either
 * rejects the drag or accepts it and updates the viewer's drop index and autoscroll. Leaving the
 * area and dropping both reset the handler's drop state.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDragEvent;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public class DropTargetListenerImpl
        extends DropTargetAdapter
{
    public final ViewerDropHandler handler;

    public DropTargetListenerImpl(ViewerDropHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void dragOver(DropTargetDragEvent event)
    {
        if (!ViewerDropHandler.canAcceptEventFor(this.handler, new DropTargetGenericDragEvent(event))) {
            // The handler's drop state is reset on rejection, the same step that dragExit and drop
            // use.
            event.rejectDrag();
            ViewerDropHandler.prepareDropFor(this.handler);
            return;
        }
        event.acceptDrag(2);

        // The drop position is computed from the viewer, the component carried in the drag's
        // transfer data and the pointer event, and its index is stored on the viewer.
        DropLocation locationForDrop = DropLocator.locate(ViewerDropHandler.getViewer(this.handler), ViewerTransferSupport.getTransferData(event.getTransferable()).getComponent(), new DropTargetGenericDragEvent(event));

        ViewerDropHandler.getViewer(this.handler).setDropIndex(locationForDrop.getIndex());

        AutoScroller.updateAutoscroll(event.getLocation(), ViewerDropHandler.getViewer(this.handler), ViewerDropHandler.getDragHelper(this.handler));
    }

    @Override
    public void dragExit(DropTargetEvent event) {
        ViewerDropHandler.prepareDropFor(this.handler);
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        ViewerDropHandler.prepareDropFor(this.handler);
    }
}

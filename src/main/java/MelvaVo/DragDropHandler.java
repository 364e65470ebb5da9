package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDragEvent;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JComponent;

/**
 * The feedback of a drop target of selectable panels while a panel is dragged over it: the drag
 * is accepted where the target takes it, else refused with the target's message on the layer.
 */
public class DragDropHandler extends DropTargetAdapter
{
    private final DragDropTargetHandler handler;
    private final DragAnimationLayer layer;

    public DragDropHandler(DragDropTargetHandler handler, DragAnimationLayer layer)
    {
        this.handler = handler;
        this.layer = layer;
    }

    @Override
    public void dragOver(DropTargetDragEvent event)
    {
        DropTargetGenericDragEvent dragEvent = new DropTargetGenericDragEvent(event);
        String message = DropManager.describeDrop(DragDropTargetHandler.getTarget(handler), dragEvent);
        // The target's message must not be null. Only an empty one lets the drag through, as a
        // copy.
        if (message.length() == 0) {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            event.rejectDrag();
        }
        // This check differs from the one above: a message of blanks alone rejects the drag, yet
        // shows nothing on the layer.
        if (message.trim().length() == 0) {
            // The drop target's component must be a JComponent, else ClassCastException; likewise
            // in dragExit and drop.
            layer.clearMessage((JComponent) event.getDropTargetContext().getComponent());
        } else {
            layer.displayMessage(dragEvent, message);
        }
    }

    @Override
    public void dragExit(DropTargetEvent event)
    {
        layer.clearMessage((JComponent) event.getDropTargetContext().getComponent());
    }

    @Override
    public void drop(DropTargetDropEvent event)
    {
        // Only the feedback is cleared; the drop itself is handled elsewhere.
        layer.clearMessage((JComponent) event.getDropTargetContext().getComponent());
    }
}

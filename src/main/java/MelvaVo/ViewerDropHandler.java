/*
 * Reorders the items of a step list by drag and drop within that same list. A drop is accepted
 * only when its transferable holds a draggable whose parent is the component shown in the viewer's
 * scroll pane and when it is not a drop onto itself. The model is then moved from its current
 * index to the index resolved from the drop point. The static accessors give DropTargetHandler2,
 * the listener this handler supplies, access to its private checks and state.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;
import com.syrobex.lib.guiutilities.dnd.DropHandler;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDropEvent;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericEvent;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

/**
 * Handles drag and drop operations for the viewer panel.
 */
public class ViewerDropHandler implements DropHandler {
    private final DraggableStepListPane viewer;
    private final AutoScroller dragHelper;

    public ViewerDropHandler(DraggableStepListPane viewer) {
        this.viewer = viewer;
        dragHelper = new AutoScroller(viewer);
    }

    @Override
    public boolean isDataFlavorSupported(List flavors) {
        return flavors.contains(DragUtilities.dataFlavor);
    }

    @Override
    public boolean handleDrop(DropTargetDropEvent dropEvent) {
        // Runs before the checks, so the selection is cleared and auto-scrolling is stopped even
        // when the drop is rejected.
        prepareDrop();

        if (!canAcceptEvent(new DropTargetGenericDropEvent(dropEvent))) {
            return false;
        }

        dropEvent.acceptDrop(DnDConstants.ACTION_MOVE);

        Transferable transferable = dropEvent.getTransferable();
        DraggableComponent dragComponent = DragUtilities.getDraggable(transferable);

        ViewStateHolder item = (ViewStateHolder)dragComponent.getModel();
        DropTargetResolver.DropTargetResult result = DropTargetResolver.resolve(viewer, dragComponent.getComponent(), new DropTargetGenericDropEvent(dropEvent));

        int dstIndex = result.getIndex();
        // A drop past the last item resolves to the list size, which is clamped to the last valid
        // index.
        if (dstIndex == viewer.getStepView().getSize()) {
            dstIndex--;
        }
        int srcIndex = viewer.getStepView().indexOf(item);

        viewer.getStepView().moveItem(srcIndex, dstIndex);
        viewer.clearSelection();

        return true;
    }

    private void prepareDrop() {
        viewer.clearSelection();
        dragHelper.stop();
    }

    /**
     * Any exception during the checks is logged and counts as a rejection.
     */
    private boolean canAcceptEvent(DropTargetGenericEvent dropTargetEvent) {
        try {
            DraggableComponent draggableComponent =
                    DragUtilities.getDraggable(dropTargetEvent.getTransferable());

            if (draggableComponent == null) {
                return false;
            }

            if (draggableComponent.getComponent().getParent() != viewer.getScrollPane().getViewport().getView()) {
                return false;
            }

            return !DropTargetResolver.isSelfDrop(viewer, dropTargetEvent);
        } catch (Exception e) {
            Log.exception("Error handling drag and drop event", e);
            return false;
        }
    }

    @Override
    public DropTargetListener getCustomDropTargetListener(DragAnimationLayer dragAnimationLayer) {
        return new DropTargetHandler2(this);
    }

    public static boolean canAcceptEventFor(ViewerDropHandler handler, DropTargetGenericEvent dragEvent) {
        return handler.canAcceptEvent(dragEvent);
    }

    public static void prepareDropFor(ViewerDropHandler handler) {
        handler.prepareDrop();
    }

    public static DraggableStepListPane getViewer(ViewerDropHandler handler) {
        return handler.viewer;
    }

    public static AutoScroller getDragHelper(ViewerDropHandler handler) {
        return handler.dragHelper;
    }
}

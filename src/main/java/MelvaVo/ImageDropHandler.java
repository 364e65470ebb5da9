/*
 * Accepts drops of data in the ImageDropSupport flavor onto a Viewer and inserts that data as a
 * new step in the viewer's step view. handleDrop stops the drag helper and clears the selection,
 * checks the data with canAcceptDrop, accepts the drop as a copy, resolves the destination index
 * from the drop location and inserts the step there. It then selects the inserted step on a later
 * turn of the Swing event queue. The static methods give outside code access to the private check,
 * the reset, the drag helper and the host.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DropHandler;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDropEvent;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericEvent;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

public class ImageDropHandler implements DropHandler {

    private final Viewer host;
    private final ViewerComponentFactory targetPane;
    private final DragHelper dropHelper;

    public ImageDropHandler(Viewer host, ViewerComponentFactory targetPane) {
        this.host = host;
        this.targetPane = targetPane;
        this.dropHelper = new DragHelper(host);
    }

    @Override
    public boolean isDataFlavorSupported(List dataFlavors) {
        return dataFlavors.contains(ImageDropSupport.getDataFlavor());
    }

    @Override
    public boolean handleDrop(DropTargetDropEvent dropTargetDropEvent) {
        // Reset comes before the check, so even a rejected drop stops the drag helper and clears
        // the selection.
        resetDropState();
        // The check receives DragAnimationLayer.NONE as the layer for its rejection message.
        if (!canAcceptDrop(new DropTargetGenericDropEvent(dropTargetDropEvent), DragAnimationLayer.NONE)) {
            return false;
        }
        dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
        int destinationIndex = DropTargetResolver.resolve(host, new DropTargetGenericDropEvent(dropTargetDropEvent)).getIndex();
        // The transfer data is read a second time here, after the check has already read it once.
        KeyedSet readTransferData = readTransferData(dropTargetDropEvent.getTransferable());
        host.getStepView().insertStep(readTransferData, destinationIndex);

        // The step is fetched at the same index right after insertion so the deferred call selects
        // the inserted step; invokeLater runs that selection after the current drop event
        // finishes.
        final StepModel stepModel = host.getStepView().getStep(destinationIndex);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                host.getStepView().setSelectedStep(stepModel);
            }
        });
        return true;
    }

    private void resetDropState() {
        dropHelper.stop();
        host.clearSelection();
    }

    /**
     * An UnsupportedFlavorException becomes IllegalStateException, while an IOException is only
     * logged and gives null, which canAcceptDrop treats as a rejection.
     */
    private KeyedSet readTransferData(Transferable transferable) {
        KeyedSet data = null;
        try {
            data = (KeyedSet) transferable.getTransferData(ImageDropSupport.getDataFlavor());
        } catch (UnsupportedFlavorException e) {
            throw new IllegalStateException("Unexpected UnsupportedFlavorException: " + e.getMessage());
        } catch (IOException e) {
            Log.warning("Unexpected IO exception while trying to get drag and drop transfer data:" + ImageDropSupport.getDataFlavor());
        }
        return data;
    }

    /**
     * Rejects null data, unsupported step data and drops onto the source view. It accepts when the
     * host has no PriorsTabbedPane ancestor or the target pane builds a non-empty overlay.
     * Otherwise it accepts only when the host is that pane's priors view, showing a message on the
     * layer if not. Any exception, including one thrown by readTransferData, is logged and gives
     * false.
     */
    private boolean canAcceptDrop(DropTargetGenericEvent dropTargetDragEvent, DragAnimationLayer dragLayer) {
        try {
            KeyedSet readTransferData = readTransferData(dropTargetDragEvent.getTransferable());
            if (readTransferData == null) {
                return false;
            }
            if (!StepDefinitionUtils.isSupported(readTransferData)) {
                return false;
            }
            if (DropTargetResolver.isSelfDrop(host, dropTargetDragEvent)) {
                return false;
            }
            PriorsTabbedPane priorsPane = (PriorsTabbedPane) GuiUtilities.getAncestorOfClass(host.getModel(), PriorsTabbedPane.class);
            if (priorsPane == null || !targetPane.createOverlay(readTransferData).isEmpty()) {
                return true;
            }
            boolean accept = priorsPane.getPriorsView() == host;
            if (!accept) {
                dragLayer.displayMessage(dropTargetDragEvent, "Only \"no prior\" steps are accepted");
            }
            return accept;
        } catch (Exception e) {
            Log.exception("Error handling drag and drop event", e);
        }
        return false;
    }

    @Override
    public DropTargetListener getCustomDropTargetListener(DragAnimationLayer dragLayer) {
        return new DropTargetHandler(this, dragLayer);
    }

    public static boolean canAcceptDrop(ImageDropHandler handler, DropTargetGenericEvent event, DragAnimationLayer dragLayer) {
        return handler.canAcceptDrop(event, dragLayer);
    }

    public static void resetDropState(ImageDropHandler handler) {
        handler.resetDropState();
    }

    public static DragHelper getDropHelper(ImageDropHandler handler) {
        return handler.dropHelper;
    }

    public static Viewer getHost(ImageDropHandler handler) {
        return handler.host;
    }
}

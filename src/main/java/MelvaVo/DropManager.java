package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DropTargetGenericEvent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * The drag and drop of the selectable panels of the step catalog and the monitor layouts. A dragged
 * panel travels as a SeriesPair: the drop operation of its source (null for the catalog) and the
 * panel. Drop targets take it through their callbacks.
 */
public class DropManager
{
    /**
     * This is a JVM-local flavor for SeriesPair, so the pair is handed over as the same object
     * inside this JVM.
     */
    public static final DataFlavor DATA_FLAVOR = createFlavor();

    private static final DropManager INSTANCE = new DropManager();

    private static DataFlavor createFlavor()
    {
        try {
            // A failure is rethrown unchecked, so loading DropManager itself fails.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + SeriesPair.class.getName());
        } catch (ClassNotFoundException e) {
            throw new TaskRuntimeException(e);
        }
    }

    public static DropManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * The component of the callbacks takes dropped panels.
     */
    public void enableDropSupport(DropTargetCallbacks callbacks)
    {
        // Keying the callbacks by DropManager.class lets isDropAllowed find them from the
        // component under a drop event.
        callbacks.getComponent().putClientProperty(DropManager.class, callbacks);
        DragUtilities.enableDropSupport(callbacks.getComponent(), new DragDropTargetHandler(callbacks));
    }

    /**
     * A viewport of the drop target: its item can be dragged onto another viewport, where the
     * target (as the drop operation) swaps the two, or back to the catalog, which removes it.
     */
    public static void registerDropTarget(SelectablePanel panel, DropTargetCallbacks callbacks)
    {
        // Only callbacks that are a DropOperation give the panel a drop operation. For any other
        // callbacks the panel drags with null, as a catalog panel would.
        DragUtils.enableDrag(panel, callbacks instanceof DropOperation ? (DropOperation) callbacks : null);
    }

    /**
     * The target under the event takes the dragged panel there: its describeDrop is empty.
     */
    public static boolean isDropAllowed(DropTargetGenericEvent event)
    {
        // The event's component must be a JComponent. A component with no registered callbacks
        // never allows the drop.
        DropTargetCallbacks target = (DropTargetCallbacks) ((JComponent) event.getDropTargetContext().getComponent())
            .getClientProperty(DropManager.class);
        return target != null && describeDrop(target, event).length() == 0;
    }

    /**
     * The target's text for dropping the dragged panel at the event's place: empty for a drop it
     * takes, a blank for none without a message.
     */
    public static String describeDrop(DropTargetCallbacks target, DropTargetGenericEvent event)
    {
        SeriesPair pair = toSeriesPair(event.getTransferable());
        if (pair == null) {
            // A single blank is non-empty, so isDropAllowed refuses a transfer that carries no
            // pair.
            return " ";
        }
        return target.describeDrop(pair.getSecond(), event.getLocation(), pair.getFirst());
    }

    /**
     * The dragged panel with its source's drop operation, or null when the transfer carries none.
     */
    public static SeriesPair toSeriesPair(Transferable transferable)
    {
        // A null transfer, another flavor, or a failed read all give null.
        if (transferable == null || !transferable.isDataFlavorSupported(DATA_FLAVOR)) {
            return null;
        }
        try {
            return (SeriesPair) transferable.getTransferData(DATA_FLAVOR);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}

package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * <p>Drop target listener for viewing areas.</p>
 */
public abstract class ViewDropListener implements DropTargetListener {
    /**
     * checkDrop returns one of these. Callers compare the result with ACCEPT, so any other string
     * counts as a rejection.
     */
    public static final String REJECT = " ";
    public static final String ACCEPT = "";

    /**
     * Held weakly so this listener does not keep the viewing area reachable. getViewingArea
     * returns null once it has been collected.
     */
    private final WeakReference viewingAreaRef;
    private final ImmutableCollection flavors;


    public ViewDropListener(ViewingArea viewingArea, DataFlavor flavor) {
        this(viewingArea, viewingArea.getPanel(), ImmutableList.of(flavor));
    }

    public ViewDropListener(ViewingArea viewingArea, JComponent atComponent, DataFlavor flavor) {
        this(viewingArea, atComponent, ImmutableList.of(flavor));
    }

    /**
     * @param viewingArea - A WeakReference to this <code>ViewingArea</code> instance will be
     * created
     * @param atComponent - the component that receives the drops
     * @param flavors - the data flavors accepted by this listener
     */
    public ViewDropListener(ViewingArea viewingArea, JComponent atComponent, ImmutableCollection flavors) {
        viewingAreaRef = new WeakReference(viewingArea);
        this.flavors = flavors;

        // Creating the DropTarget attaches it to atComponent, so no reference is kept here.
        new DropTarget(atComponent, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public void drop(DropTargetDropEvent dtde) {
        // The drop is accepted before any checks. The real outcome is reported through
        // dropComplete.
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        Transferable transferred = dtde.getTransferable();

        ImageView imv = getImageViewAt(dtde, dtde.getLocation());
        boolean success = ACCEPT.equals(checkDrop(transferred, imv, dtde.getLocation(), dtde));

        // acceptTransfer runs only if checkDrop accepted the drop.
        success = success && acceptTransfer(transferred, imv, dtde);

        dtde.dropComplete(success);
    }

    public ImageView getImageViewAt(DropTargetEvent dte, Point dropPoint) {
        // The point is mapped through screen coordinates, because the drop component can differ
        // from the viewing area's component.
        dropPoint =
            GuiUtilities.convertPointToScreen(dte.getDropTargetContext()
                                                    .getDropTarget().getComponent(), dropPoint);
        dropPoint =
            GuiUtilities.convertPointFromScreen(getViewingArea().getPanel(), dropPoint);

        return getViewingArea().findImageViewAt(dropPoint);
    }

    /**
     * Accept and use the transfer.
     *
     * @param transferred Transferable being passed to the drop
     * @param imageView ImageView where the drop occurred
     * @param evt the drop target event associated with the action.
     * @return True if the drop was successful
     */
    public abstract boolean acceptTransfer(Transferable transferred,
                                           ImageView imageView,
                                           DropTargetDropEvent evt);

    /**
     * Uses the first flavor, in list order, that the transferable supports. Returns null when none
     * is supported or any caught exception occurs.
     */
    public Object getTransferData(Transferable trans) {
        try {
            for (Iterator it = flavors.iterator(); it.hasNext();) {
                DataFlavor flavor = (DataFlavor) it.next();

                if (trans.isDataFlavorSupported(flavor)) {
                    return trans.getTransferData(flavor);
                }
            }
        } catch (UnsupportedFlavorException e) {
            DebugUtilities.printTrace("Rejecting drop: " + e.getMessage());
        } catch (IOException e) {
            DebugUtilities.printTrace("Rejecting drop: " + e.getMessage());
        } catch (NullPointerException e) {
            DebugUtilities.printTrace("Rejecting drop: " + e.getMessage());
        }

        return null;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        updateDragState(dtde);
    }

    public void dragExit(DropTargetEvent evt) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        updateDragState(dtde);
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        updateDragState(dtde);
    }

    /**
     * Called on enter, over and action change. On acceptance it keeps the event's current drop
     * action.
     */
    public String updateDragState(DropTargetDragEvent evt) {

        String reason = checkDrop(evt.getTransferable(), getImageViewAt(evt, evt.getLocation()),
                                  evt.getLocation(), evt);
        if (ACCEPT.equals(reason)) {
            evt.acceptDrag(evt.getDropAction());
        } else {
            evt.rejectDrag();
        }

        return reason;
    }

    /**
     * Checks whether a drop is allowed.
     *
     * @param trans
     *            -
     * The transferred objects
     * @param imv
     *            -
     * ImageView where the drop occurred.
     * @param loc
     *            -
     * Location of the drop.
     * @param evt
     *            -
     * the drop target event associated with the action.
     * @return REJECT if the drop is rejected or ACCEPT if the drop is
     *      allowed.
     */
    public String checkDrop(Transferable trans, ImageView imv, Point loc, DropTargetEvent evt) {
        Object transferData = getTransferData(trans);

        // If we have a null transfer data (e.g. unsupported flavor)
        // or a null viewer,
        if (transferData == null) {
            return REJECT;
        }

        if (imv == null) {
            return REJECT;
        }

        // Don't let a drop into the same location it came from...
        if (transferData == imv) {
            return REJECT;
        }

        for (Iterator it = flavors.iterator(); it.hasNext();) {
            DataFlavor flavor = (DataFlavor) it.next();

            if (trans.isDataFlavorSupported(flavor)) {
                return ACCEPT;
            }
        }

        return REJECT;
    }

    public ViewingArea getViewingArea() {
        return (ViewingArea) viewingAreaRef.get();
    }
}

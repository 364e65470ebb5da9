package com.syrobex.lib.guiutilities.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetContext;

/**
 * Generic drop target event interface similar to
 * {@link java.awt.dnd.DropTargetDragEvent} or
 * {@link java.awt.dnd.DropTargetDropEvent}
 */
public interface DropTargetGenericEvent {
    public Transferable getTransferable();

    public DropTargetContext getDropTargetContext();

    /**
     * Location is in the coordinate space of the drop target context's component, as
     * displayMessage converts it from there.
     */
    public Point getLocation();
}

/*
 * Adapts a DropTargetDropEvent to the generic drop target event by passing the transferable,
 * context and location straight through, so messages can be shown for drop and drag events alike.
 */
package com.syrobex.lib.guiutilities.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetContext;

/**
 * A drop event seen as a generic drop target event.
 */
public class DropTargetGenericDropEvent implements DropTargetGenericEvent {
    private final DropTargetDropEvent mEvent;

    public DropTargetGenericDropEvent(DropTargetDropEvent event) {
        mEvent = event;
    }

    public Transferable getTransferable() {
        return mEvent.getTransferable();
    }

    public DropTargetContext getDropTargetContext() {
        return mEvent.getDropTargetContext();
    }

    public Point getLocation() {
        return mEvent.getLocation();
    }
}

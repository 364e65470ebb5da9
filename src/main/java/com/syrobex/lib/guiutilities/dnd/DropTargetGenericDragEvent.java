/*
 * Adapts a DropTargetDragEvent to the generic drop target event by passing the transferable,
 * context and location straight through, so messages can be shown for drag and drop events alike.
 */
package com.syrobex.lib.guiutilities.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetContext;

/**
 * A drag event seen as a generic drop target event.
 */
public class DropTargetGenericDragEvent implements DropTargetGenericEvent {
    private final DropTargetDragEvent mEvent;

    public DropTargetGenericDragEvent(DropTargetDragEvent event) {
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

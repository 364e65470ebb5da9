package com.syrobex.lib.guiutilities.dnd;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

/**
 * Takes drops of the data flavors it supports.
 */
public interface DropHandler {
    /**
     * Takes the flavors on offer as a raw list.
     */
    boolean isDataFlavorSupported(List flavors);

    /**
     * @return whether the drop was taken
     */
    boolean handleDrop(DropTargetDropEvent event);

    /**
     * The listener giving feedback while a drag passes over the target, on the given layer.
     */
    DropTargetListener getCustomDropTargetListener(DragAnimationLayer layer);
}

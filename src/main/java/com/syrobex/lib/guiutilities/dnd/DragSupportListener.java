package com.syrobex.lib.guiutilities.dnd;

import java.awt.Point;

/**
 * Told when a drag starts, with the press point in the dragged component's coordinates, and when
 * it ends, dropped or not.
 */
public interface DragSupportListener {
    void dragStarted(Point location);

    /**
     * Called at the end of every drag, dropped or not, after the drag image is hidden.
     */
    void dragEnded();
}

package com.syrobex.lib.guiutilities.dnd;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;

/**
 * How a component is dragged: its cursor, the data it hands over, which gestures start it, who is
 * told, and whether a drag image follows the pointer.
 */
public interface DragSupportSpecification {
    Cursor getValidDropCursor();

    /**
     * Called once per drag, as it starts; the result is the data the drag carries.
     */
    Transferable getTransferHandler(DraggableComponent draggableComponent);

    DragGestureValidator getDragGestureValidator();

    DragSupportListener getDragSupportListener();

    /**
     * False gives DragAnimationLayer.NONE: no image follows the pointer and nothing travels back.
     */
    boolean isDragAnimationEnabled();

    /**
     * @return whether the drag image keeps its place relative to the pointer, rather than having
     *         its corner at the pointer
     */
    boolean adjustDragImageLocation();
}

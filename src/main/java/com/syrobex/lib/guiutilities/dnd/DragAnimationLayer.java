package com.syrobex.lib.guiutilities.dnd;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.JComponent;

/**
 * Shows the image of a dragged component following the pointer, the messages of drop targets, and
 * the image going back to its origin after a failed drop.
 */
public interface DragAnimationLayer {

    /**
     * The layer of drags without animation: it shows nothing, and the end action of a failed drop
     * runs at once.
     */
    DragAnimationLayer NONE = new DragAnimationLayer() {
        public void showInitialDragImage(DragGestureEvent event, DraggableComponent draggableComponent) {
        }

        public void hideDragImage() {
        }

        public void updateDragImagePosition(DragSourceDragEvent event) {
        }

        public void startTravelBackToOriginAnimation(DragSourceDropEvent event, Runnable endAction,
                DraggableComponent draggableComponent) {
            // There is no animation to wait for, so the end action runs at once. Without this, a
            // failed drop would never hide the image or tell the listener the drag ended.
            endAction.run();
        }

        public void clearMessage(JComponent component) {
        }

        public void displayMessage(DropTargetGenericEvent event, String message) {
        }

        public void displayMessage(DropTargetGenericEvent event, String message, int alignment) {
        }
    };

    /**
     * Called once, as the drag starts and before any position update.
     */
    void showInitialDragImage(DragGestureEvent event, DraggableComponent draggableComponent);

    void hideDragImage();

    void updateDragImagePosition(DragSourceDragEvent event);

    /**
     * Implementations must run endAction when the animation finishes. Otherwise a failed drop
     * never reaches hideDragImage or the listener's dragEnded.
     */
    void startTravelBackToOriginAnimation(DragSourceDropEvent event, Runnable endAction,
            DraggableComponent draggableComponent);

    void clearMessage(JComponent component);

    void displayMessage(DropTargetGenericEvent event, String message);

    /**
     * @param alignment 0 puts the message to the right of the pointer, any other value to its left
     */
    void displayMessage(DropTargetGenericEvent event, String message, int alignment);
}

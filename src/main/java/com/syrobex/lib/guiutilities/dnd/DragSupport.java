/*
 * Turns a component into a copy drag source. A recognised gesture that the specification's
 * validator accepts picks an animation layer, registers it for drop targets to find, shows the
 * initial image and starts the drag. One drag-source listener moves the image with the pointer. At
 * drop end it unregisters the layer and runs the end action at once on success, or hands it to the
 * travel-back animation on failure.
 */
package com.syrobex.lib.guiutilities.dnd;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;

/**
 * Makes components drag sources as their specification says.
 */
public class DragSupport {

    private DragSupport() {
    }

    /**
     * A valid gesture on the component starts a copy drag of the specification's data; the drag
     * image, when enabled, follows the pointer and goes back to its origin if the drop fails.
     */
    public static void enableDragSupport(final DraggableComponent draggableComponent,
            final DragSupportSpecification specification) {
        // Only copy actions are recognised.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(draggableComponent.getComponent(),
                DnDConstants.ACTION_COPY, new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent event) {
                        if (specification.getDragGestureValidator().isGestureValid(event)) {
                            startDrag(event, draggableComponent, specification);
                        }
                    }
                });
    }

    private static void startDrag(DragGestureEvent event, final DraggableComponent draggableComponent,
            DragSupportSpecification specification) {
        // Without animation the NONE layer is used, so the code below calls the same methods
        // either way.
        final DragAnimationLayer layer = specification.isDragAnimationEnabled()
                ? new GlassPaneDragAnimationLayer(specification.adjustDragImageLocation()) : DragAnimationLayer.NONE;
        final DragSupportListener listener = specification.getDragSupportListener();
        final DragSource dragSource = event.getDragSource();

        // The listener hears of the start, with the press point from the gesture, before the image
        // is shown.
        listener.dragStarted(event.getDragOrigin());
        // Registered before the drag starts, so drop targets that look the layer up during the
        // drag find this one.
        DragAnimationLayerRegistry.register(layer);
        layer.showInitialDragImage(event, draggableComponent);

        // Serves both as the motion listener for pointer moves and as the drag listener given to
        // startDrag, which delivers dragDropEnd.
        final DragSourceAdapter dragSourceListener = new DragSourceAdapter() {
            @Override
            public void dragMouseMoved(DragSourceDragEvent dragEvent) {
                layer.updateDragImagePosition(dragEvent);
            }

            @Override
            public void dragDropEnd(DragSourceDropEvent dropEvent) {
                // Removing itself from the shared DragSource stops image updates after the drop
                // and keeps listeners from piling up across drags.
                dragSource.removeDragSourceMotionListener(this);
                // unregister clears the registry only if this layer is still current, so a newer
                // drag's layer is left in place.
                DragAnimationLayerRegistry.unregister(layer);
                Runnable endAction = new Runnable() {
                    public void run() {
                        layer.hideDragImage();
                        listener.dragEnded();
                    }
                };
                // On failure the layer runs endAction when its animation ends, and NONE runs it at
                // once, so dragEnded is reached in every case.
                if (dropEvent.getDropSuccess()) {
                    endAction.run();
                } else {
                    layer.startTravelBackToOriginAnimation(dropEvent, endAction, draggableComponent);
                }
            }
        };
        // Added before startDrag so the first motion events are seen.
        dragSource.addDragSourceMotionListener(dragSourceListener);
        event.startDrag(specification.getValidDropCursor(), specification.getTransferHandler(draggableComponent),
                dragSourceListener);
    }
}

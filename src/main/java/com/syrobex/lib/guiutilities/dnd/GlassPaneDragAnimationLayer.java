/*
 * Draws a drag image and hint messages on a pane placed in the window's layered pane just above
 * its drag layer, and animates the image back when a drop fails. showInitialDragImage must run
 * first: it finds the layered pane of the gesture's window, replaces any pane left in that layer
 * and stores both. Every later method returns early, or runs the end action at once, while no pane
 * exists. Screen and component positions are each converted into layered-pane coordinates before
 * reaching the pane.
 */
package com.syrobex.lib.guiutilities.dnd;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class GlassPaneDragAnimationLayer implements DragAnimationLayer {
    /** A bit higher than {@link JLayeredPane#DRAG_LAYER} */
    private static final Integer DRAG_LAYER = JLayeredPane.DRAG_LAYER + 1;

    /**
     * Null until showInitialDragImage finds a window, and whenever that lookup fails.
     */
    private DragImagePane mDragImagePane = null;
    private JLayeredPane mLayeredPane;
    /**
     * When true, the image's top-left is moved up and left by the drag origin so the grabbed point
     * stays under the cursor: a grab at (10, 5) with the cursor at (200, 100) draws the image at
     * (190, 95).
     */
    private final boolean mAdjustDragImageLocation;

    public GlassPaneDragAnimationLayer(boolean adjustDragImageLocation) {
        mAdjustDragImageLocation = adjustDragImageLocation;
    }

    @Override
    public void showInitialDragImage(final DragGestureEvent dge, final DraggableComponent draggableComponent) {
        mDragImagePane = addDragImagePane(dge.getComponent());
        if (mDragImagePane == null) {
            return;
        }
        mDragImagePane.setVisible(true);

        // The drag origin is treated as relative to the draggable component and mapped through
        // screen coordinates into the layered pane.
        Point loc = new Point(dge.getDragOrigin());
        SwingUtilities.convertPointToScreen(loc, draggableComponent.getComponent());
        SwingUtilities.convertPointFromScreen(loc, mLayeredPane);

        if (mAdjustDragImageLocation) {
            Point offset = new Point(dge.getDragOrigin());
            loc.translate(-offset.x, -offset.y);
        }

        mDragImagePane.setDragImage(draggableComponent.getDragImage());
        mDragImagePane.setDragImageLocation(loc);
    }

    @Override
    public void hideDragImage() {
        if (mDragImagePane == null) {
            return;
        }
        mDragImagePane.dispose();
    }

    @Override
    public void updateDragImagePosition(final DragSourceDragEvent dsde) {
        if (mDragImagePane == null) {
            return;
        }

        // The event location is in screen coordinates; a copy is converted, and the offset comes
        // from the trigger gesture's original drag origin.
        Point loc = (Point) dsde.getLocation().clone();
        SwingUtilities.convertPointFromScreen(loc, mLayeredPane);
        if (mAdjustDragImageLocation) {
            Point offset = new Point(dsde.getDragSourceContext().getTrigger().getDragOrigin());
            loc.translate(-offset.x, -offset.y);
        }
        mDragImagePane.setDragImageLocation(loc);
    }

    @Override
    public void startTravelBackToOriginAnimation(final DragSourceDropEvent dsde, final Runnable endAction,
            final DraggableComponent draggableComponent) {
        Preconditions.checkArgument(dsde != null);
        Preconditions.checkArgument(endAction != null);
        Preconditions.checkArgument(draggableComponent != null);

        // With no pane, or a component no longer inside a container, there is no target, so the
        // end action runs at once and the caller's cleanup still happens.
        if (mDragImagePane == null || draggableComponent.getComponent().getParent() == null) {
            endAction.run();
            return;
        }

        Point startLoc = (Point) dsde.getLocation().clone();
        SwingUtilities.convertPointFromScreen(startLoc, mLayeredPane);
        if (mAdjustDragImageLocation) {
            Point offset = dsde.getDragSourceContext().getTrigger().getDragOrigin();
            startLoc.translate(-offset.x, -offset.y);
        }

        // The target is the component's top-left corner, mapped from its parent's coordinates
        // through the screen into the layered pane.
        Point endLoc = (Point) draggableComponent.getComponent().getLocation().clone();
        SwingUtilities.convertPointToScreen(endLoc, draggableComponent.getComponent().getParent());
        SwingUtilities.convertPointFromScreen(endLoc, mLayeredPane);

        final ActionListener travelBackToOriginAction = new TravelBackToOriginAction(mDragImagePane, startLoc, endLoc,
                endAction);
        // 1000 / 60 is 16 ms in integer division, about 60 ticks a second; the action stops this
        // timer itself on reaching the end.
        new Timer(1000 / 60, travelBackToOriginAction).start();

    }

    @Override
    public void clearMessage(JComponent component) {
        if (mDragImagePane != null) {
            mDragImagePane.clearMessage();
        }
    }

    @Override
    public void displayMessage(DropTargetGenericEvent event, String message) {
        displayMessage(event, message, 0);
    }

    @Override
    public void displayMessage(DropTargetGenericEvent event, String message, int alignment) {
        if (mDragImagePane == null) {
            return;
        }
        Point screenPosition = (Point) event.getLocation().clone();
        // The event location is relative to the drop target's component, so it goes through screen
        // coordinates into the layered pane, then 15 pixels right of the pointer.
        SwingUtilities.convertPointToScreen(screenPosition, event.getDropTargetContext().getComponent());
        SwingUtilities.convertPointFromScreen(screenPosition, mLayeredPane);
        screenPosition.translate(15, 0);
        mDragImagePane.setMessage(message, screenPosition, alignment);
    }

    private DragImagePane addDragImagePane(final Component lastComponentUnderCursor) {
        mLayeredPane = findLayeredPane(lastComponentUnderCursor);
        if (mLayeredPane == null) {
            DebugUtilities.printWarning("Cannot add drag image pane because cannot find root parent");
            return null;
        }

        DragImagePane dragImagePane = new DragImagePane();

        // Panes left in this layer by earlier drags are removed first, so after the add below the
        // new pane is the only component in DRAG_LAYER.
        removeExistingDragLayerIfAny(mLayeredPane);

        mLayeredPane.add(dragImagePane, DRAG_LAYER);
        // Taking the layered pane's bounds lets images and messages be placed anywhere over the
        // window.
        dragImagePane.setBounds(mLayeredPane.getBounds());
        return dragImagePane;
    }

    private static void removeExistingDragLayerIfAny(JLayeredPane layeredPane) {
        for (Component component : layeredPane.getComponentsInLayer(DRAG_LAYER)) {
            layeredPane.remove(component);
        }
    }

    private static JLayeredPane findLayeredPane(Component component) {
        Window container = SwingUtilities.getWindowAncestor(component);
        if (container == null) {
            return null;
        }
        // The window must be a RootPaneContainer, as JFrame, JDialog and JWindow are; any other
        // window makes this cast throw ClassCastException.
        return ((RootPaneContainer) container).getRootPane().getLayeredPane();
    }
}

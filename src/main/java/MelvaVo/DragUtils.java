/*
 * Wires drag and drop for selectable panels. Each panel passed to the second enableDrag is dragged
 * as a SeriesPair of its source's drop operation and itself, carried under
 * DropManager.DATA_FLAVOR. The catalog view given to the first enableDrag accepts such a pair and
 * removes the panel through the operation that carried it. The shared PANEL_DRAG specification
 * supplies the cursor, transferable, gesture check and animation settings for every panel drag.
 */
package MelvaVo;

import GuiUtilities.Image.RenderingUtilities;
import GuiUtilities.Util.TransferableObject;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DragGestureValidator;
import com.syrobex.lib.guiutilities.dnd.DragSupport;
import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.guiutilities.dnd.DragSupportSpecification;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;
import com.syrobex.lib.guiutilities.dnd.DropHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;

/**
 * Drags of selectable panels (see DropManager): a panel of the step catalog or of a monitor layout
 * drags itself with its source's drop operation; the catalog takes back the panels of a layout,
 * which leave the layout.
 */
public class DragUtils
{
    /**
     * The catalog view: a layout's panel dropped onto it is removed from its layout.
     */
    public static void enableDrag(JComponent view)
    {
        // Drops are offered only when the transfer lists the panel flavor; anything else is turned
        // away before handleDrop runs.
        DragUtilities.enableDropSupport(view, new DropHandler() {
            public boolean isDataFlavorSupported(List flavors) {
                return flavors.contains(DropManager.DATA_FLAVOR);
            }

            public boolean handleDrop(DropTargetDropEvent event) {
                // A catalog panel carries a null operation, so dragging it onto the catalog gives
                // a pair whose first is null and is refused without removing anything.
                SeriesPair pair = DropManager.toSeriesPair(event.getTransferable());
                if (pair == null || pair.getFirst() == null) {
                    return false;
                }
                // The drop is accepted as a copy first; then the layout named by the pair's first
                // element removes the panel in its second.
                event.acceptDrop(DnDConstants.ACTION_COPY);
                pair.getFirst().remove(pair.getSecond());
                return true;
            }

            // The extra listener's drop method is empty; removing the panel is left to handleDrop.
            public DropTargetListener getCustomDropTargetListener(DragAnimationLayer layer) {
                return new DropTargetAdapter() {
                    public void drop(DropTargetDropEvent event) {
                    }
                };
            }
        });
    }

    /**
     * The panel drags itself, with the drop operation of its source (null: none).
     */
    public static void enableDrag(final SelectablePanel panel, final DropOperation operation)
    {
        DragSupport.enableDragSupport(new DraggableComponent() {
            public JComponent getComponent() {
                return panel;
            }

            // The drag image is the panel painted off screen at its current width and height.
            public BufferedImage getDragImage() {
                return RenderingUtilities.renderOffScreen(panel, panel.getWidth(), panel.getHeight());
            }

            // A new pair is built for each call, so it always holds the operation given at
            // registration, which may be null.
            public Object getModel() {
                return new SeriesPair(operation, panel);
            }
        }, PANEL_DRAG);
    }

    /**
     * One specification object serves every panel drag; it holds no per-drag state.
     */
    private static final DragSupportSpecification PANEL_DRAG = new DragSupportSpecification() {
        public Cursor getValidDropCursor() {
            return DragSource.DefaultCopyDrop;
        }

        // The model travels under the same flavor that DropManager.toSeriesPair asks for, so
        // receivers can read it back as a SeriesPair.
        public Transferable getTransferHandler(DraggableComponent draggableComponent) {
            return new TransferableObject(draggableComponent.getModel(), DropManager.DATA_FLAVOR);
        }

        public DragGestureValidator getDragGestureValidator() {
            return new DragGestureValidator() {
                // With the right button held, BUTTON3_DOWN_MASK is set, the AND is nonzero and the
                // gesture is rejected; a plain left press gives zero and is accepted.
                public boolean isGestureValid(DragGestureEvent event) {
                    // Left button drags only.
                    return (event.getTriggerEvent().getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0;
                }
            };
        }

        // Both drag callbacks are empty, so starting or ending a drag triggers nothing beyond the
        // library's own handling.
        public DragSupportListener getDragSupportListener() {
            return new DragSupportListener() {
                public void dragStarted(Point location) {
                }

                public void dragEnded() {
                }
            };
        }

        public boolean isDragAnimationEnabled() {
            return true;
        }

        public boolean adjustDragImageLocation() {
            return true;
        }
    };
}

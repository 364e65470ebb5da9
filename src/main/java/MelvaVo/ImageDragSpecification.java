/*
 * Supplies the drag settings for an image viewer: a copy-drop cursor, a transferable that wraps
 * the dragged component's image id in the image-id data flavor, a check on which mouse buttons
 * started the gesture, and a ThumbnailDragListener. The view, load-task factory and popup
 * positioner given at construction are read back only through the static accessors.
 */
package MelvaVo;

import GuiUtilities.Util.TransferableObject;

import com.syrobex.lib.guiutilities.dnd.DragGestureValidator;
import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.guiutilities.dnd.DragSupportSpecification;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;
import com.syrobex.lib.imaging.series.PersistentImageId;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

public class ImageDragSpecification implements DragSupportSpecification
{
    private final ViewerComponent view;
    private final LoadTaskFactory dragModel;
    private final PopupPositioner dragContext;
    
    public ImageDragSpecification(final ViewerComponent view, final LoadTaskFactory dragModel, final PopupPositioner dragContext) {
        super();
        this.dragContext = dragContext;
        this.dragModel = dragModel;
        this.view = view;
    }
    
    @Override
    public Cursor getValidDropCursor() {
        return DragSource.DefaultCopyDrop;
    }
    
    @Override
    public Transferable getTransferHandler(final DraggableComponent component) {
        // The draggable's model must be a PersistentImageId, or this cast throws
        // ClassCastException; the flavor is the one ImageDragSupport publishes through
        // getDataFlavor.
        final PersistentImageId model = (PersistentImageId)component.getModel();
        return new TransferableObject(model, ImageDragSupport.getDataFlavor());
    }
    
    @Override
    public DragGestureValidator getDragGestureValidator() {
        // A new validator is built on each call; it passes a gesture only when the masked button
        // bits of the trigger event's extended modifiers are all clear.
        return new DragGestureValidator() {
            @Override
            public boolean isGestureValid(final DragGestureEvent event) {
                return this.isValidGesture(event);
            }
            
            // Rejects drags started with the middle or right mouse button held down.
            private boolean isValidGesture(final DragGestureEvent dragGestureEvent) {
                return (dragGestureEvent.getTriggerEvent().getModifiersEx() & 0x1800) == 0x0;
            }
        };
    }
    
    @Override
    public DragSupportListener getDragSupportListener() {
        // The listener gets this specification and reads the view, load-task factory and
        // positioner through the static getters below.
        return new ThumbnailDragListener(this);
    }
    
    @Override
    public boolean isDragAnimationEnabled() {
        return true;
    }
    
    @Override
    public boolean adjustDragImageLocation() {
        return true;
    }
    
    public static ViewerComponent getView(final ImageDragSpecification specification) {
        return specification.view;
    }
    
    public static LoadTaskFactory getDragModel(final ImageDragSpecification specification) {
        return specification.dragModel;
    }
    
    public static PopupPositioner getDragContext(final ImageDragSpecification specification) {
        return specification.dragContext;
    }
}

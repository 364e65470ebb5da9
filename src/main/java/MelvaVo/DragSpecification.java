/*
 * Sets drag behaviour for a study thumbnail group. Drops use the default copy cursor, and the
 * payload wraps the dragged component's model with the installer's data flavor. A gesture starts
 * only when neither the middle nor the right mouse button is held. It also creates the drag
 * listener, handing it this specification, and holds the group and the drop target, which the
 * static accessors expose.
 */
package MelvaVo;

import GuiUtilities.Util.TransferableObject;

import com.syrobex.lib.guiutilities.dnd.DragGestureValidator;
import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.guiutilities.dnd.DragSupportSpecification;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;

public class DragSpecification implements DragSupportSpecification {

    private final PopupPositioner dropTarget;
    private final StudyThumbnailGroup view;
    
    public DragSpecification(StudyThumbnailGroup studyPanel, PopupPositioner dropTarget) {
        this.view = studyPanel;
        this.dropTarget = dropTarget;
    }

    @Override
    public Cursor getValidDropCursor() {
        return DragSource.DefaultCopyDrop;
    }

    @Override
    public Transferable getTransferHandler(DraggableComponent dc) {
        // The model must be a ItemHolder, or this cast throws ClassCastException.
        ItemHolder sp = (ItemHolder) dc.getModel();
        return new TransferableObject(sp, DragSupportInstaller.getFlavor());
    }

    @Override
    public DragGestureValidator getDragGestureValidator() {
        return new DragGestureValidator() {

            @Override
            public boolean isGestureValid(DragGestureEvent e) {
                return isPlainGesture(e);
            }

            private boolean isPlainGesture(DragGestureEvent e) {
                // Only the button 2 and button 3 masks are checked, so a left-button drag with
                // shift or control held still counts as valid.
                int mods = e.getTriggerEvent().getModifiersEx();
                if ((mods & InputEvent.BUTTON2_DOWN_MASK) != 0) {
                    return false;
                }
                if ((mods & InputEvent.BUTTON3_DOWN_MASK) != 0) {
                    return false;
                }
                return true;
            }

        };
    }

    @Override
    public DragSupportListener getDragSupportListener() {
        // Each call builds a new listener, and every such listener holds this same specification.
        return new StudyDragListener(this);
    }

    @Override
    public boolean isDragAnimationEnabled() {
        return true;
    }

    @Override
    public boolean adjustDragImageLocation() {
        return false;
    }
    
    /**
     * Static accessors read the private fields for any code that holds a specification.
     */
    public static StudyThumbnailGroup getView(DragSpecification s) {
        return s.view;
    }
    
    public static PopupPositioner getDropTarget (DragSpecification s) {
        return s.dropTarget;
    }

}

/*
 * Turns a viewer component into a drag source for its current image id. enableDrag wraps the view
 * in a DraggableComponent, registers it with DragSupport together with an ImageDragSpecification,
 * and sets the drag-and-drop cursor on the component. The data flavor the specification uses is
 * fixed once, in the static initializer.
 */
package MelvaVo;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.guiutilities.dnd.DragSupport;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;

import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class ImageDragSupport
{
    private static final DataFlavor DATA_FLAVOR;
    
    public static void enableDrag(final ViewerComponent view, final LoadTaskFactory dragModel, final PopupPositioner dragContext) {
        final ImageDragSpecification dragSpecification = new ImageDragSpecification(view, dragModel, dragContext);
        DragSupport.enableDragSupport(createDraggable(view), dragSpecification);
        view.getComponent().setCursor(UiResources.DRAG_AND_DROP_CURSOR);
    }
    
    private static DraggableComponent createDraggable(final ViewerComponent view) {
        return new DraggableComponent() {
            @Override
            public JComponent getComponent() {
                return view.getComponent();
            }
            
            @Override
            public BufferedImage getDragImage() {
                // The drag image is an off-screen render of the whole component at its current
                // width and height.
                return RenderingUtilities.renderOffScreen(view.getComponent(), view.getComponent().getWidth(), view.getComponent().getHeight());
            }
            
            @Override
            public Object getModel() {
                // Read on each call rather than stored, so the model follows whatever image id the
                // view holds at that moment.
                return view.getImageId();
            }
        };
    }
    
    public static DataFlavor getDataFlavor() {
        return ImageDragSupport.DATA_FLAVOR;
    }
    
    static {
        DATA_FLAVOR = DropFlavors.PERSISTENT_IMAGE_ID_FLAVOR;
    }
}

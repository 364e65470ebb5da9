/*
 * Makes a study thumbnail group draggable from both its footer and its header. One shared
 * DragSpecification is registered for two draggable wrappers, which differ only in the component
 * they return. Each wrapper renders a fresh preview of the group's items on every request and
 * packages their image ids as the drag model.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.dnd.DragSupport;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;

import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class DragSupportInstaller {
    private static final DataFlavor FLAVOR = DropFlavors.OBJECT_FLAVOR;

    public static void installDragSupport(final StudyThumbnailGroup studyPanel, final PopupPositioner dropTarget) {

        DragSpecification s = new DragSpecification(studyPanel, dropTarget);
        // True selects the footer and false the header. The pan cursor is set on the status bar
        // and the toolbar, not on these two components.
        DraggableComponent dc = DragSupportInstaller.createDraggable(studyPanel, true);
        DragSupport.enableDragSupport(dc, s);
        studyPanel.getStatusBar().setCursor(UiResources.PAN_CURSOR);
        dc = DragSupportInstaller.createDraggable(studyPanel, false);
        DragSupport.enableDragSupport(dc, s);
        studyPanel.getToolbar().setCursor(UiResources.PAN_CURSOR);

    }

    private static DraggableComponent createDraggable(final StudyThumbnailGroup studyPanel, final boolean footer) {
        return new DraggableComponent() {

            @Override
            public JComponent getComponent() {
                if (footer) {
                    return studyPanel.getFooter();
                }
                return studyPanel.getHeader();
            }

            @Override
            public BufferedImage getDragImage() {
                return new DragImageRenderer(studyPanel.getItems()).render();
            }

            @Override
            public Object getModel() {
                // Collects each item's image id, in the group's current order, into an immutable
                // list. Every item must be a ViewerComponent, or the cast fails.
                ImmutableList.Builder b = ImmutableList.builder();
                for (Object item : studyPanel.getItems()) {
                    b.add(((ViewerComponent) item).getImageId());
                }
                ImmutableList keys = b.build();
                return new ItemHolder(keys);
            }

        };
    }

    public static DataFlavor getFlavor() {
        return FLAVOR;
    }

}

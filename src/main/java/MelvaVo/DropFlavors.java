/*
 * Defines the drag-and-drop DataFlavors used in the viewer, one per transferable type. Each is a
 * JVM-local object reference flavor that names its class, so transfers stay within the running
 * JVM.
 */
package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.PersistentImageId;

import java.awt.datatransfer.DataFlavor;

public class DropFlavors {
    public static final DataFlavor IMAGE_VIEW_FLAVOR = createFlavor(ImageView.class);
    public static final DataFlavor PRINT_DATA_FLAVOR = createFlavor(PrintComposerFrame.PrintComposerDragAndDropData.class);
    public static final DataFlavor PERSISTENT_IMAGE_ID_FLAVOR = createFlavor(PersistentImageId.class);
    public static final DataFlavor OBJECT_FLAVOR = createFlavor(ItemHolder.class);

    private static DataFlavor createFlavor(Class klass) {
        try {
            return new DataFlavor(mimeType(klass));
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so it can leave a static field initializer; a failure there
            // appears as ExceptionInInitializerError when DropFlavors loads.
            throw new TaskRuntimeException(e);
        }
    }

    private static String mimeType(Class clazz) {
        // For example:
        // application/x-java-jvm-local-objectref;class=MelvaVo.ItemHolder
        return DataFlavor.javaJVMLocalObjectMimeType + ";class=" + clazz.getName();
    }
}

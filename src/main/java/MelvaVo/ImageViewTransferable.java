/*
 * Drag-and-drop payload for an image view. It offers three flavors: the view itself, a snapshot
 * painted from it, or a one-element file list holding a JPEG written to a temp directory. The view
 * is held through a weak reference, and once it is collected every getTransferData call fails with
 * IOException. The JPEG is written at most once, and either its file or its IOException is cached
 * for later requests.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Sets;
import com.syrobex.viewer.imageexport.ImageExportFormat;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImageViewTransferable implements Transferable {
    /**
     * The flavor set is shared and static. The array returned below follows HashSet iteration
     * order, not the order listed here.
     */
    private static final Set flavors = Sets.newHashSet(new DataFlavor[]{ 
                        DropFlavors.IMAGE_VIEW_FLAVOR, DataFlavor.imageFlavor, DataFlavor.javaFileListFlavor});
    
    /**
     * The weak reference lets the view be garbage collected while a transfer object still exists.
     */
    private final WeakReference viewRef;
    private IOException writeError;
    private File exportedFile;

    public ImageViewTransferable(ImageView view) {
        viewRef = new WeakReference(view);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[]) flavors.toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavors.contains(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // This must run on the event dispatch thread, because the flavors below paint or write the
        // Swing component.
        EventQueueUtilities.ensureEventDispatcherThread();
        final ImageView view = (ImageView) viewRef.get();
        if (view == null) {
            throw new IOException("Dragged image view is no longer available.");
        }
        if (flavor.equals(DropFlavors.IMAGE_VIEW_FLAVOR)) {
            return viewRef.get();
        } else if (flavor.equals(DataFlavor.imageFlavor)) {
            return createDragImage();
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            return createFileList();
        }
        throw new UnsupportedFlavorException(flavor);
    }
    
    private Image createDragImage() {
        final ImageView view = (ImageView) viewRef.get();
        // The snapshot takes the view's current size. A width or height of zero makes the
        // BufferedImage constructor throw IllegalArgumentException.
        final BufferedImage b = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = b.createGraphics();
        view.paintComponent(g);
        g.dispose();
        return b;
    }
    
    /**
     * The first call writes the file. Later calls return the same file, or rethrow the same error
     * if the write failed.
     */
    private List createFileList() throws IOException {
        if (writeError != null) {
            throw writeError;
        }
        if (exportedFile == null) {
            // Only write once. If something goes wrong, keep reporting the error.
            try {
                exportedFile = writeImageFile();
            } catch (IOException e) {
                writeError = e;
                throw writeError;
            }
        }
        List list = new ArrayList();
        list.add(exportedFile);
        return list;
    }

    /**
     * The file goes into the "ImageViewTransfer" temp directory, with a timestamped name based on
     * the view's title and the JPEG extension.
     */
    private File writeImageFile() throws IOException {
        final ImageView view = (ImageView) viewRef.get();
        File destination = ComponentUtilities.createTimestampedFile(
                TempDirectoryManager.getInstance().getNamedTempDirectory("ImageViewTransfer"),
                ComponentUtilities.getSafeFileTitle(view),
                ImageExportFormat.JPEG.getExtension()
        );
        Log.trace("Drop file: " + destination.getAbsolutePath());
        
        ComponentUtilities.saveImage(view, destination);
        
        // Success is judged only by the file existing with a nonzero length. Otherwise an
        // IOException naming the path is thrown and then cached by the caller.
        if (!destination.exists() || destination.length() == 0) {
            final String msg = "Could not write out file. File is read only, disk is full or other error. " + destination;
            throw new IOException(msg);
        }
        return destination;
    }

}

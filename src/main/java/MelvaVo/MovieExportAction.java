/*
 * Runs a movie export of the selected series. It refuses an empty series, shows the export dialog,
 * and on confirmation creates a unique output file and starts a cancellable background
 * MovieExportTask. Settings come from the ExportModel's movie settings, and the frame rate comes
 * from the dialog. Each failure before the task starts shows a message dialog and returns without
 * exporting.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.viewer.imageexport.movie.MovieExportFormat;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class MovieExportAction {
    private final ToolContext viewer;
    private final ExportModel exportContext;

    public MovieExportAction(ToolContext viewer, ExportModel exportContext) {
        this.viewer = viewer;
        this.exportContext = exportContext;
    }

    public void export() {
        ImageSeries seriesContext = viewer.getImageLayout().getSelectedSeriesView().getSeries();
        if (seriesContext.isEmpty()) {
            MultiMonitorOptionDialog.showConfirmDialog(viewer, "Please select a non-empty series.",
                                                       "Export Movie", JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        ExportMovieDialog exportDialog = new ExportMovieDialog(viewer, exportContext);
        exportDialog.setVisible(true);

        if (exportDialog.isConfirmed()) {
            FileSourceSpec spec = exportContext.getMovieSettings();

            // spec.getType() is cast to MovieExportFormat, whose name supplies the file extension.
            File file = createExportFile(spec.getDirectory(), spec.getLabel(), (MovieExportFormat) spec.getType());
            // A null file means createExportFile hit an IOException.
            if (file == null) {
                MultiMonitorOptionDialog.showConfirmDialog(
                        viewer,
                        "Cannot create the file to export movie]\nPlease contact your PACS Administrator. ",
                        "Error exporting movie", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }

            ImageView currentImageView = viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
            // The task receives the target size, viewport capture flag, file, format, dialog frame
            // rate and export application path; the controller runs it with a cancellable progress
            // display.
            WorkerController controller = WorkerControllerUtilities.createCancellableProgressController(
                    new MovieExportTask(
                        viewer,
                        exportDimension(spec, currentImageView),
                        spec.isCaptureViewport(),
                        file,
                        (MovieExportFormat) spec.getType(),
                        exportDialog.getFrameRate(),
                        exportContext.getMovieExportApplicationPath()),
                        viewer,
                        IconLoader.getIcon("export.png"),
                        "Exporing Movie");

            // The viewer is enabled before the worker starts.
            viewer.setEnabled(true);
            controller.start();
        }
    }

    private static Dimension exportDimension(FileSourceSpec spec, ImageView currentImageView) {
        // Native size uses the aspect-corrected size of the current image; otherwise the dimension
        // from the settings is used.
        return spec.isUseNativeSize() ? ComponentUtilities.getAspectCorrectedSize(currentImageView.getRenderContext().getImageParameters()) :
                                          spec.getDimension();

    }

    private static File createExportFile(File directory, String filename, MovieExportFormat exportFormat) {
        String destinationFormat = exportFormat.name().toLowerCase();
        // The extension is the lower-cased format name. If that name is taken, a counter is
        // appended until a free name is found: with "clip.foo" and "clip_1.foo" present,
        // "clip_2.foo" is created.
        File destFile = new File(directory, filename + "." + destinationFormat);

        int index = 1;
        while (destFile.exists()) {
            destFile = new File(directory, filename + "_" + index++ + "." + destinationFormat);
        }

        try {
            destFile.createNewFile();
        } catch (IOException e) {
            DebugUtilities.printException("Cannot create Movie Export file:", e);
            destFile = null;
        }
        return destFile;
    }
}

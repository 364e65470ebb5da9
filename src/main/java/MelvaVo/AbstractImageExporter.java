package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.imageexport.ImageExportFormat;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Writes the images first to last of a view, one numbered file each (prefix and four digits) in
 * the output directory, as JPEG or TIFF. Subclasses make the view and give each image's size.
 */
public abstract class AbstractImageExporter implements Cancellable {

    private final ToolContext context;
    private final boolean withAnnotations;
    private final int firstIndex;
    private final int lastIndex;
    private final File outputDirectory;
    private final String filePrefix;
    private final ImageExportFormat format;
    /**
     * Starts as a meter that ignores progress, so exportImages needs no null check.
     */
    private ProgressMeter progressMeter = ProgressMeter.NULL_PROGRESS_METER;
    private volatile boolean cancelled;
    private volatile boolean finished;
    /**
     * Images written so far. It is smaller than the range when the export was cancelled.
     */
    private int exportedCount;

    public AbstractImageExporter(ToolContext context, boolean withAnnotations, int firstIndex, int lastIndex,
            File outputDirectory, String filePrefix, ImageExportFormat format) {
        this.context = context;
        this.withAnnotations = withAnnotations;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.outputDirectory = outputDirectory;
        this.filePrefix = filePrefix;
        this.format = format;
    }

    public abstract Dimension getImageSize(ImageView view);

    /** A view of the images that is not on screen. */
    public abstract ImageView createView(ToolContext context);

    /** The print resolution written into the files; null keeps the encoder's. */
    public PrintResolution getWriteOptions() {
        return null;
    }

    public boolean isWithAnnotations() {
        return withAnnotations;
    }

    public void setProgressMeter(ProgressMeter progressMeter) {
        this.progressMeter = progressMeter;
    }

    /** Stops the export before the next image. */
    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Whether export has returned. */
    public boolean isFinished() {
        return finished;
    }

    public int getExportedCount() {
        return exportedCount;
    }

    public File getOutputDirectory() {
        return outputDirectory;
    }

    public void export() {
        try {
            exportImages();
        } finally {
            // Set even when the export throws, so a waiting caller does not wait for ever.
            finished = true;
        }
    }

    private void exportImages() {
        ImageView view = createView(context);
        // Both indices are inclusive: 3 to 7 gives 5 images. If lastIndex is below firstIndex, the
        // loop writes nothing.
        int count = lastIndex - firstIndex + 1;
        File[] files = ComponentUtilities.createNumberedFiles(outputDirectory, filePrefix, count, format.getExtension());
        // Cancel is checked before each image. The image being written when it comes is still
        // finished.
        for (int i = 0; i < count && !cancelled; i++) {
            // Moves the view to image firstIndex + i before it is rendered.
            view.getViewport().getSequence().applyTransform(new StackPositionIndex(firstIndex + i));
            // Without annotations only the image is rendered.
            BufferedImage image = ComponentUtilities.renderToImage(view, getImageSize(view), !withAnnotations);
            if (format == ImageExportFormat.TIFF) {
                // TIFF files are written uncompressed.
                ImageUtil.writeTiff(image, files[i], TIFFEncodeParam.COMPRESSION_NONE, getWriteOptions());
            } else {
                ImageUtil.writeJpegWithResolution(image, 1.0f, files[i], getWriteOptions());
            }
            exportedCount++;
            // Fraction done after each image: 2 of 5 gives 0.4. A cancel leaves it below 1.
            progressMeter.advanceMeter((i + 1) / (double) count);
        }
    }
}

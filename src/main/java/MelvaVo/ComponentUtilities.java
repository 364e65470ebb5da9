/*
 * Stateless helpers for rendering image views offscreen into BufferedImages, sizing by pixel
 * aspect, naming output files and enabling component trees. saveImage, renderToImage and
 * createSeriesThumbnail all go through paintViewTo, which resizes the view to the target image and
 * then either resets the view and renders through its render context, or runs paintComponent.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.NullImageParameters;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common functionality used to help with components. This class should contain no state.
 */
public class ComponentUtilities {

    /*
    * Characters that are not allowed in file names. Underscores are valid.
    */
    public static final String ILLEGAL_FILENAME_CHARS = "[\\\\/:\\*\\?\\\"<>\\|]";

    /**
     * SimpleDateFormat pattern: four-digit year, month, day, an underscore, then 24-hour hours,
     * minutes and seconds.
     */
    public static final String TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * Renders at the view's current size through the paintComponent path, so the current zoom and
     * pan are kept in the saved JPEG.
     */
    public static void saveImage(final ImageView view, final File outputJpeg) {
        final BufferedImage image = new BufferedImage(view.getSize().width, view.getSize().height, BufferedImage.TYPE_INT_RGB);
        ComponentUtilities.paintViewTo(image, view, false);
        ImageUtil.writeJpeg(image, 1.0f, outputJpeg);
    }

    /**
     * Resizes the view to the image as a side effect. With clampToSource true, zoom and pan are
     * reset and the render context draws straight into the graphics; otherwise the component
     * paints as it would on screen.
     */
    public static void paintViewTo(final BufferedImage image, final ImageView view, final boolean clampToSource) {
        assert(!view.isShowing());
        final Graphics2D graphics = image.createGraphics();
        final Dimension imageSize = new Dimension(image.getWidth(), image.getHeight());
        view.setSize(imageSize);
        RenderingUtils.setSynchronousRendering(graphics, true);
        if (clampToSource) {
            resetViewToImage(view);
            view.getRenderContext().renderImage(graphics, imageSize);
        } else {
            view.paintComponent(graphics);
        }
    }

    /**
     * Numbers start at 1, padded to four digits, and are joined to the prefix by a space unless
     * the prefix is blank or ends in an underscore. offset only grows and carries across files, so
     * with Scan 0001.jpg and Scan 0002.jpg on disk, three files come out as Scan 0003, 0004 and
     * 0005.
     */
    public static File[] createNumberedFiles(final File dir, final String prefix, final int numberOfImages, final String ext) {
        if (numberOfImages < 0) { throw new IllegalArgumentException("numberOfImages (" + numberOfImages + ") cannot be smaller than 0."); }
        final File[] files = new File[numberOfImages];
        int offset = 0;
        for (int i = 0; i < files.length; i++) {
            // skip numbers whose files already exist
            while (true) {
                String connector = " ";
                if (StringCheck.isStringBlank(prefix) || prefix.endsWith("_"))
                {
                    connector = "";
                }
                final String filename = String.format("%s%s%04d.%s", prefix, connector, offset + i + 1, ext);
                files[i] = new File(dir, filename);
                if (!files[i].exists()) { 
                  break;
                }
                offset++;
            }
        }
        return files;
    }

    /**
     * Does not check the disk, so two calls within the same second give the same name.
     */
    public static File createTimestampedFile(final File dir, final String prefix, final String ext) {
        final SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        final File file = new File(dir, String.format("%s_%s.%s", prefix, format.format(new Date()), ext));
        return file;
    }

    /**
     * Sets the screen aspect to width over height of the aspect-corrected image, e.g. 512x256 at
     * pixel ratio 1 gives 2.0.
     */
    public static void resetViewToImage(final ImageView view) {
        view.zoom(1.0d);
        view.pan(0.0d, 0.0d);
        final Dimension dimension = getAspectCorrectedSize(view.getRenderContext().getImageParameters());
        view.getRenderContext().setScreenAspectRatio(dimension.getWidth() / dimension.getHeight());
    }

    /**
     * Ratio 2 turns 100x100 into 200x100 and ratio 0.5 turns it into 100x200; ratio exactly 1
     * leaves it unchanged, and results are truncated to int.
     */
    public static Dimension getAspectCorrectedSize(final ImageParameters parameters) {
        final double pixelAspectRatio = parameters.getImagePixelAspectRatio();
        double width = parameters.getWidth();
        double height = parameters.getHeight();
        if (pixelAspectRatio > 1) {
            width = width * pixelAspectRatio;
        } else if (pixelAspectRatio < 1) {
            height = height / pixelAspectRatio;
        }
        return new Dimension((int) width, (int) height);
    }

    /**
     * Builds a one-cell display, moves its stack to image i and renders it scaled to fit, or
     * returns an all-black maxWidth x maxHeight image when the view has no image parameters.
     */
    public static Image createSeriesThumbnail(final KeyImageSeries source,
                                              final ViewingArea series,
                                              final ViewingAreaDelegate viewingAreaDelegate,
                                              final int i, final int maxWidth, final int maxHeight)
    {
        final FilmBox container = viewingAreaDelegate.createImageDisplay(series, 0, source);
        container.setGrid(new Grid(1, 1));
        final ImageView imageView = container.getView(0);
        final ImageViewport viewState = imageView.getRenderContext();
        // i is shifted by the stack offset, so i 10 with offset 4 selects position 6.
        final int actualIndex = i - viewState.getStackOffset();
        viewState.getDisplayedDataset().getSequence().applyTransform(new StackPositionIndex(actualIndex));

        final ImageParameters imageParameters = viewState.getImageParameters();
        if (imageParameters == NullImageParameters.getInstance()) {
            Log.warning("NullImageParameters for image " + i + " series: " + source.getNumberOfKeyImages());
            return new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
        }

        final int unscaledWidth = imageParameters.getWidth();
        final int unscaledHeight = imageParameters.getHeight();
        int scaledWidth;
        int scaledHeight;
        // The longer side takes its maximum, multiplying before dividing to keep integer
        // precision: 512x256 in a 100x100 box gives 100x50; square images take the height branch.
        if (unscaledWidth > unscaledHeight) {
            scaledWidth = maxWidth;
            scaledHeight = scaledWidth * unscaledHeight / unscaledWidth;
        } else {
            scaledHeight = maxHeight;
            scaledWidth = scaledHeight * unscaledWidth / unscaledHeight;
        }
        final Dimension dimension = new Dimension(scaledWidth, scaledHeight);
        return renderToImage(imageView, dimension, false);
    }

    public static BufferedImage renderToImage(final ImageView imageView,
                                              final Dimension dimension,
                                              final boolean overlays)
    {
        BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
        paintViewTo(image, imageView, overlays);
        return image;
    }

    /**
     * Empty when there is no data source, series or study. A null or empty description falls back
     * to the patient name with '^' as spaces, " - " and the joined modalities; illegal file-name
     * characters then become spaces.
     */
    public static String getSafeFileTitle(ImageView view) {
        String retval = "";
        if ((view.getDataSource() != null)
                && (view.getDataSource().getSeries() != null)
                && (view.getDataSource().getSeries().getDataset().getStudy() != null)) {
            SessionStudy study = view.getDataSource().getSeries().getDataset().getStudy();
            retval = study.getDescription();
            if ((retval == null) || (retval.length() == 0)) {
                retval = study.getListener().getPatientName().replace('^', ' ') + " - " + NameFormatter.joinNames(study.getModalities());
            }
            retval = retval.replaceAll(ILLEGAL_FILENAME_CHARS, " ");
        }
        return retval;
    }

    /**
     * Returns height over width, the inverse of what resetViewToImage sets, from the on-screen
     * size or the aspect-corrected image size; 200x100 gives 0.5 and a zero side gives 1.
     */
    public static double getAspectRatio(final ImageView view, boolean usePixels) {
        Dimension dimension;
        if (usePixels) {
            dimension = view.getSize();
        } else {
            dimension = ComponentUtilities.getAspectCorrectedSize(view.getRenderContext().getImageParameters());   
        } 
        return (dimension.getWidth() == 0 || dimension.getHeight() == 0 ? 1 : dimension.getHeight() / dimension.getWidth());
    }

    /**
     * aspectRatio is read as height over width: ratio 2 and area 800 give width round(sqrt(400)) =
     * 20 and height 40.
     */
    public static Dimension getDimensionsForArea(final double aspectRatio, final int areaInPixels) {
        final int smallDimension = (int) Math.round(Math.sqrt(areaInPixels / aspectRatio));
        final int bigDimension = (int)(smallDimension * aspectRatio);
        return new Dimension(smallDimension, bigDimension);
    }

    /**
     * Changes every descendant, depth first, but not the passed container itself.
     */
    public static void setEnabledRecursive(final Container container, final boolean enable) {
        final Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enable);
            if (components[i] instanceof Container) {
                ComponentUtilities.setEnabledRecursive((Container) components[i], enable);
            }
        }
    }

    public static int getNumberOfFrames(final ToolContext context){
        return context.getImageLayout().getSelectedSeriesView().getCurrentView().getViewport().getImage().getImageCount();
    }
}

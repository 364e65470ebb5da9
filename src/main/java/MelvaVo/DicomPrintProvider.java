package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.image.DicomImage;
import com.syrobex.datamodels.dicom.print.DicomPrintImage;
import com.syrobex.datamodels.dicom.print.DicomPrintImageProvider;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides images for DICOM printing. Renders and returns a single frame
 * from a copy of the supplied ImageViewport.
 */
public class DicomPrintProvider implements DicomPrintImageProvider {
    /** Number of dots per inch at which images will be rendered by default.  */
    private static final double referenceDpi = 200;

    /** Nominal dots per mm */
    private static final double dotsPerMm = 7.874015748031496;

    /** Nominal size of printed image */
    public static final double filmWidth = 0.127;

    /** Copy of ImageViewport rendered */
    private final ImageViewport viewState;

    /** true for inverted color scheme. */
    private final boolean invertColors;

    /** true to show overlays. */
    private final boolean showAnnotations;

    /** Rendered image buffer. */
    private BufferedImage renderBuffer = null;

    /** Scaling factor of image. */
    private final double scaleFactor;

    /** true to scale image to fit screen. */
    private boolean scaleToFit;


    /**
     * Constructs a DicomPrintProvider.
     * 
     * @param viewState current view state.
     * @param panelAspectRatio aspect ratio of view panel for rendered images.
     * @param invertColors true for inverted color scheme.
     * @param showAnnotations if true, overlays are to be rendered.
     * @param scaleFactor scaling factor to apply to images.
     * @param scaleToFit if true, scales image to fit screen.
     */
    public DicomPrintProvider(final ImageViewport viewState,
        final double panelAspectRatio, final boolean invertColors,
        final boolean showAnnotations, final double scaleFactor,
        final boolean scaleToFit) {

        // These fields must be set before prepareView, which reads scaleFactor from the field
        // rather than from a parameter.
        this.invertColors = invertColors;
        this.showAnnotations = showAnnotations;
        this.scaleFactor = scaleFactor;
        this.scaleToFit = scaleToFit;
        this.viewState = prepareView(viewState, panelAspectRatio);
    }

    /**
     * Create and initialize a copy of the supplied view configuration
     * to render output for printing.
     * 
     * @param viewState current view state.
     * @param panelAspectRatio aspect ratio of view panel for rendered images.
     * @return a copy of the ImageViewport ready for rendering for printing.
     */
    private ImageViewport prepareView(final ImageViewport viewState,
        final double panelAspectRatio) {

        // Works on a copy, so panel size, zoom and frame changes made for printing leave the
        // on-screen state untouched.
        ImageViewport printViewState = new ImageViewport(viewState);
        printViewState.getOverlay().setAttribute(UnitConverter.UNIT,
            UnitConverter.toUnit(filmWidth));

        // Width = round(7.874 × scaleFactor); dotsPerMm equals 200 dpi / 25.4 mm per inch.
        // scaleFactor 100 gives 787 px, and an aspect ratio of 1.5 then gives a height of 525.
        final int imageWidth =
            (int) Math.round(dotsPerMm * scaleFactor);
        final int imageHeight = (int) Math.round(imageWidth / panelAspectRatio);
        printViewState.setPanelSize(new Dimension(imageWidth, imageHeight));
        printViewState.setOverlaysEnabled(true);

        return printViewState;
    }


    /**
     * Gets single frame image for printing.
     * 
     * @param frameNumber frame number to retrieve (0-indexed).
     * @return rendered image for printing.
     * @exception DicomException if image cannot be retrieved or rendered.
     */
    @Override
    public DicomPrintImage getImage(int frameNumber) throws DicomException {
        // Retrieve
        StackPositionIndex displayFrame = new StackPositionIndex(frameNumber);
        ImageId imageId =
            viewState.getDisplayedDataset().getSortedStack()
                .getImageAt(displayFrame);
        ImageSeries series = viewState.getSeriesModel();

        // Polls every 200 ms until the image is visible; there is no time limit. Interruption
        // stops the wait and renders whatever is loaded.
        while (!ImageSeriesUtils.isImageVisible(series, imageId)) {
            Log.trace("DicomPrintImageRendered: Downloaded to image "
                + "quality " + series.getImageScale(imageId)
                + " target quality is " + series.getImageFraction(imageId));

            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                break;
            }
        }

        // Sets the frame, adjusts the zoom and paints into renderBuffer before its pixels are
        // read.
        renderToBuffer(displayFrame);

        // Read image pixels
        final Dimension panelSize = viewState.getPanelSize();
        final int imageWidth = (int) panelSize.getWidth();
        final int imageHeight = (int) panelSize.getHeight();
        
        // The buffer is TYPE_BYTE_GRAY, one sample per pixel, so width × height ints hold the
        // whole raster.
        Raster rasterData = renderBuffer.getData();
        int[] rgbPixels = new int[imageWidth * imageHeight];
        rasterData.getPixels(0, 0, imageWidth, imageHeight, rgbPixels);
        
        // Create DICOM image.
        DicomImage image = new DicomImage();
        // Rows (height) are passed before columns (width).
        image.imagePixelData(imageHeight, imageWidth, 8, 8, 7, rgbPixels);

        image.set(473, new Integer(1), 0);
        image.set(473, new Integer(1), 1);
        return new DicomPrintImage(image, computeScale(viewState));
    }

    /**
     * Renders the current image to the internal render buffer.
     * 
     * @param displayFrame frame to render.
     */
    private void renderToBuffer(final StackPositionIndex displayFrame) {
        // Set image
        viewState.getDisplayedDataset().getSequence()
        .applyTransform(displayFrame);

        // Set panel offscreen buffer

        final Dimension panelSize = viewState.getPanelSize();
        final int imageWidth = (int) panelSize.getWidth();
        final int imageHeight = (int) panelSize.getHeight();
        // Fits the copy's zoom for each frame; applyFitScale resets the zoom to 1 first, so the
        // zoom does not compound from frame to frame.
        if (scaleToFit) {
            applyFitScale(viewState, scaleFactor);
        }
        // Reused across frames and reallocated only when the panel size changes.
        if (renderBuffer == null
            || (renderBuffer.getWidth() != imageWidth)
            || (renderBuffer.getHeight() != imageHeight)) {
            renderBuffer =
                new BufferedImage(imageWidth, imageHeight,
                    BufferedImage.TYPE_BYTE_GRAY);
        }

        // Render

        final Graphics2D renderBufferG2D = renderBuffer.createGraphics();
        // Synchronous, so painting has finished before getImage reads the pixels.
        RenderingUtils.setSynchronousRendering(renderBufferG2D, true);
        viewState.paint(renderBufferG2D, panelSize,
            new Rectangle(panelSize), invertColors,
            showAnnotations);
    }

    /**
     * Adjusts image scaling to fit entire image onscreen.
     * 
     * @param viewState to acquire scaling information from
     * @param scaleFactor amount to scale image by. ("1.0" is full)
     */
    public static void applyFitScale(final ImageViewport viewState, 
        double scaleFactor) {

        // Reset the relative zoom before measuring the scale.
        viewState.setRelativeZoom(1.0d);
        
        // Then calculate how much zoom is required for the image to fit
        // to the current panel size. Adjust by scale factor and apply.
        double newZoom = computeScale(viewState) / scaleFactor; 
        // The zoom was reset to 1 above, so the measured scale does not depend on earlier zoom. A
        // scale of 300 with scaleFactor 150 gives a relative zoom of 2.
        viewState.setRelativeZoom(newZoom
            * viewState.getRelativeZoom());
    }

    /**
     * Finds image scaling factor based on a fully rendered ImageViewport. The
     * calculated scale is the world length of the panel width times the
     * image zoom.
     * 
     * @param viewState ImageViewport to acquire scaling information.
     * @return renderer scale.
     */
    private static double computeScale(final ImageViewport viewState) {

        // World length of a screen vector spanning the panel width, times the image zoom: 250
        // world units at zoom 0.8 gives 200.
        double scale =
            viewState.createScreenTransform().screenToWorldDisplacement(
                new Point2D.Double(viewState.getPanelSize().getWidth(), 0.0d))
                .spatialLength() * viewState.getImageZoom();
        return scale;
    }

    /**
     * Saves image to DICOM formatted file.
     * 
     * @param fileName name of file to output to.
     * @param frameNumber frame number to save.
     */
    public void saveToFile(String fileName, int frameNumber) {

        OutputStream fos = null;
        try {
            Log.trace("Writing image to file " + fileName);

            DicomPrintImage dpImage = getImage(frameNumber);
            DicomObject image = dpImage.getDicomObject();

            // The print image's width is stored on the DICOM object before writing.
            image
            .set(451, new Float(dpImage.getWidth()));

            fos = new FileOutputStream(fileName);
            image.write(fos, false);
        } catch (DicomException e) {
            // Failures are logged, not rethrown, so callers get no indication that the file was
            // not written.
            Log.exception(
                "Error writing to DICOM file " + fileName + ": " + e, e);
        } catch (IOException e) {
            Log.exception(
                "Error writing to DICOM file " + fileName + ": " + e, e);
        } finally {
            try {
                // The stream is closed on every path; a failure to close is ignored.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // Ignore close failure
            }
        }
    }

    /** {@inheritDoc}*/
    @Override
    public int getNumberOfImages() {
        return viewState.getDisplayedDataset().getSortedStack()
            .size();
    }

    /** {@inheritDoc}*/
    @Override
    public void dispose() {
        // Closes the renderer of the copied view state and drops the buffer.
        viewState.closeRenderer();
        renderBuffer = null;
    }
}

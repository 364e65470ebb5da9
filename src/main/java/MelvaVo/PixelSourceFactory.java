package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.AbstractImagePixelSource;
import com.syrobex.lib.rendering.ImagePixelSourceResult;
import com.syrobex.lib.rendering.InvalidImagePixelSource;

/**
 * The images of a series whose pixels are computed, not read: one image (createImage) serves the
 * image id that was asked for last, and computes its pixels again when that id changes.
 */
public abstract class PixelSourceFactory extends VolumeImageManager {
    /**
     * One shared renderer. getImageOf returns the same object for every id, so an image returned
     * earlier switches when another id is requested.
     */
    protected CachedImage imageRenderer = null;

    public PixelSourceFactory(ImageSeries series) {
        super(series);
    }

    public abstract CachedImage createImage();

    public ImageSeries getSource() {
        return getSeries();
    }

    @Override
    public synchronized CachedImage getImageOf(ImageId imageId) {
        // Created lazily under the lock, so concurrent callers get one renderer.
        if (imageRenderer == null) {
            imageRenderer = createImage();
        }
        imageRenderer.setImageId(imageId);
        return imageRenderer;
    }

    public synchronized void reset() {
        if (imageRenderer != null) {
            imageRenderer.reset();
        }
    }

    /**
     * Does nothing. The series given to the constructor stays in use.
     */
    public void setSeries(ImageSeries series) {
    }

    @Override
    public void refresh() {
        // Drops the renderer. The next getImageOf creates a new one.
        dispose();
    }

    public synchronized void dispose() {
        if (imageRenderer != null) {
            imageRenderer.dispose();
            imageRenderer = null;
        }
    }

    /**
     * The renderer's view of an image's pixels, read every undersampling-th pixel of every
     * undersampling-th row; its quality is the fraction of the image received. An image without
     * pixels gives an invalid source.
     */
    public static ImagePixelSourceResult createPixelSource(final CachedImage image, int width, int height,
                                                           boolean lossy, final int undersampling) {
        if (image == null || width < 1 || height < 1 || !image.isAllocated()) {
            // Invalid sources are at least 1 by 1 and report an undersampling of 1.
            return new ImagePixelSourceResult(new InvalidImagePixelSource(Math.max(width, 1), Math.max(height, 1), 1), 1);
        }
        final int samplesPerPixel = image.getSamplesPerPixel();
        final int rowLength = width;
        // Capped at 1.0.
        double quality = Math.min(1.0, image.getViewState().getPanX());
        AbstractImagePixelSource source = new AbstractImagePixelSource(width, height, samplesPerPixel, quality, lossy, undersampling) {
            @Override
            public void getImageRowPixels(int row, int startColumn, int numColumnsInRegion, short[] pixelBuffer) {
                // Index of the first sample. For example, row 2, column 3, undersampling 2, width
                // 100 and 3 samples gives (2*2*100 + 3*2)*3 = 1218.
                int first = (row * undersampling * rowLength + startColumn * undersampling) * samplesPerPixel;
                if (undersampling == 1) {
                    // Without undersampling the region is one contiguous run, read in a single
                    // call.
                    image.readPixels(pixelBuffer, first, numColumnsInRegion * samplesPerPixel);
                    return;
                }
                for (int column = 0; column < numColumnsInRegion; column++) {
                    for (int sample = 0; sample < samplesPerPixel; sample++) {
                        // Otherwise every undersampling-th pixel is copied sample by sample. The
                        // cast to short makes values above 32767 negative.
                        pixelBuffer[column * samplesPerPixel + sample] =
                                (short) image.getSample(first + column * undersampling * samplesPerPixel + sample);
                    }
                }
            }

            @Override
            public boolean hasValidPixelData() {
                return image.isAllocated();
            }
        };
        // The result carries the same undersampling that was used to read the pixels.
        return new ImagePixelSourceResult(source, undersampling);
    }
}

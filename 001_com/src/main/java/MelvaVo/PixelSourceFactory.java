package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * The images of a series whose pixels are computed, not read: one image (createImage) serves the
 * image id that was asked for last, and computes its pixels again when that id changes.
 */
public abstract class PixelSourceFactory extends VolumeImageManager {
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

    public void setSeries(ImageSeries series) {
    }

    @Override
    public void refresh() {
        dispose();
    }

    public synchronized void dispose() {
        if (imageRenderer != null) {
            imageRenderer.dispose();
            imageRenderer = null;
        }
    }
}

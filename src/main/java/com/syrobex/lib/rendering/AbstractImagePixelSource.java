package com.syrobex.lib.rendering;

/**
 * This class provides common functionality for ImagePixelSource subclasses.
 *
 */
public abstract class AbstractImagePixelSource implements ImagePixelSource {

    private final int mInternalImageWidth;
    private final int mInternalImageHeight;
    private final int mImageSamplesPerPixel;
    private final double mImageQuality;
    private final boolean mLossyImage;
    private final int mRelativeUndersamplingFactor;

    /**
     * Creates a pixel source with the given information.
     *
     * @param internalWidth
     *            width of the image before undersampling by the pixel source
     * @param internalHeight
     *            height of the image before undersampling by the pixel source
     * @param samplesPerPixel
     *            number of samples per pixel
     * @param imageQuality
     *            a quality estimate of the underlying image data, expressed as
     *            fraction of the theoretical maximum obtainable for an image
     *            with the same number of samples per pixel and bits allocated
     * @param isLossy
     *            descriptor of the image data according to the NEMA PS3.3
     *            lossy image compression definition; true if the data is
     *            formed with lossy compression, false otherwise
     * @param relativeUndersamplingFactor
     *            factor by which image size is reduced by the pixel source
     *            relative to the source image, must be at least one,
     *            with values greater than one indicating images has been
     *            under sampled
     */
    public AbstractImagePixelSource(int internalWidth, int internalHeight,
            int samplesPerPixel, double imageQuality, boolean isLossy,
            int relativeUndersamplingFactor) {
        // A factor below one would enlarge the image or divide by zero in the size getters.
        if (relativeUndersamplingFactor < 1) {
            throw new IllegalArgumentException("Invalid undersampling factor: "
                                               + relativeUndersamplingFactor);
        }
        if (internalWidth < 1 || internalHeight < 1) {
            throw new IllegalArgumentException("Pixel source must have "
                    + "non-zero internal image width and height");
        }

        mInternalImageWidth = internalWidth;
        mInternalImageHeight = internalHeight;
        mImageSamplesPerPixel = samplesPerPixel;
        mImageQuality = imageQuality;
        mLossyImage = isLossy;
        mRelativeUndersamplingFactor = relativeUndersamplingFactor;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The image width is computed based on the internal image width and
     * undersampling factor that was passed into the constructor. The width
     * is never less than one.
     *
     * @return the width of the image produced by the pixel source, based
     *         on internal image width and relative undersampling
     */
    public int getImageWidth() {
        // Integer division rounds down, and the floor of one keeps tiny images visible. A width of
        // 10 with factor 4 gives 2; a width of 3 with factor 4 gives 1.
        return Math.max(mInternalImageWidth / mRelativeUndersamplingFactor, 1);
    }

    /**
     * {@inheritDoc}
     * <p>
     * The image height is computed based on the internal image height
     * and undersampling factor that was passed into the constructor.
     * The height is never less than one.
     *
     * @return the height of the image produced by the pixel source, based
     *         on internal image height and relative undersampling
     */
    public int getImageHeight() {
        return Math.max(mInternalImageHeight / mRelativeUndersamplingFactor, 1);
    }

    /**
     * {@inheritDoc}
     */
    public int getImageSamplesPerPixel() {
        return mImageSamplesPerPixel;
    }

    /**
     * {@inheritDoc}
     */
    public double getImageQuality() {
        return mImageQuality;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isLossyImage() {
        return mLossyImage;
    }

    /**
     * {@inheritDoc}
     * <p>
     * An implementation is provided that simply does nothing by default.
     * Subclasses should override to provide any required behaviour.
     */
    public void beginPixelAccess() {
        // override to provide special behaviour
    }

    /**
     * {@inheritDoc}
     * <p>
     * An implementation is provided that simply does nothing by default.
     * Subclasses should override to provide any required behaviour.
     */
    public void endPixelAccess() {
        // override to provide special behaviour
    }

    /**
     * {@inheritDoc}
     * <p>
     * An implementation is provided that always returns <code>false</code>.
     * Subclasses should override to provide any required behaviour.
     */
    public boolean isStale() {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * An implementation is provided that always returns <code>true</code>.
     * Subclasses should override to provide any required behaviour.
     */
    public boolean hasValidPixelData() {
        return true;
    }

    /**
     * Returns the internal image width provided to the class constructor.
     *
     * @return the internal image width
     */
    public int getInternalImageWidth() {
        return mInternalImageWidth;
    }

    /**
     * Returns the internal image height provided to the class constructor.
     *
     * @return the internal image height
     */
    public int getInternalImageHeight() {
        return mInternalImageHeight;
    }

    /**
     * Returns the relative undersampling factor provided to the class
     * constructor.
     *
     * @return the relative undersampling factor
     */
    public int getRelativeUndersamplingFactor() {
        return mRelativeUndersamplingFactor;
    }
}

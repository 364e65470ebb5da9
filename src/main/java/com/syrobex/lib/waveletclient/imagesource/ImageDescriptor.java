package com.syrobex.lib.waveletclient.imagesource;

import com.syrobex.lib.imaging.ImageId;

/**
 * Immutable class that describes the dimensions and quality of an image.
 */
public class ImageDescriptor {

    /**
     * Samples are held as Java shorts, 2 bytes each.
     */
    private static final int BYTES_PER_SAMPLE = 2;

    private final ImageId mImageId;
    private final int mImageWidth;
    private final int mImageHeight;
    private final int mImageSamplesPerPixel;
    private final int mPixelValueShift;
    private final double mImageQuality;
    private final boolean mLossySourceImage;

    private ImageDescriptor(ImageId imageId, int imageWidth, int imageHeight, int imageSamplesPerPixel,
            int pixelValueShift, double imageQuality, boolean lossySourceImage) {
        mImageId = imageId;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mImageSamplesPerPixel = imageSamplesPerPixel;
        mPixelValueShift = pixelValueShift;
        mImageQuality = imageQuality;
        mLossySourceImage = lossySourceImage;
    }

    public ImageId getImageId() {
        return mImageId;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getImageSamplesPerPixel() {
        return mImageSamplesPerPixel;
    }

    /**
     * Get the pixel shift that made the image value >0.
     */
    public int getPixelValueShift() {
        return mPixelValueShift;
    }

    /**
     * Get the image quality of the resulting image that the client received
     */
    public double getImageQuality() {
        return mImageQuality;
    }

    public boolean isLossySourceImage() {
        return mLossySourceImage;
    }

    /**
     * Counts samples, not pixels: 512x512 RGB gives 786432.
     */
    public int getImageSampleCount() {
        return mImageWidth * mImageHeight * mImageSamplesPerPixel;
    }

    /**
     * Returns the uncompressed image buffer size in bytes.
     */
    public long sizeInBytes() {
        // The product is computed in int and widened only afterwards, so images above about 1G
        // samples would overflow. Example: 512x512x1 gives 524288 bytes.
        return getImageSampleCount() * BYTES_PER_SAMPLE;
    }

}

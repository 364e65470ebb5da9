/*
 * A value object for image width, height, component count and bit depth. equals compares all four
 * fields, and hashCode combines the same four, so equal models hash alike.
 */
package com.syrobex.lib.imaging;

/**
 * Immutable interface object for image pixel layout.
 */
public class ImageSampleModel {
    private final int mImageWidth;
    private final int mImageHeight;
    private final int mNumberOfImageComponents;
    private final int mImageBitDepth;

    /**
     * The values are not checked. ImagingDicomUtils.createImageSampleModel passes −1 for a missing
     * width or height.
     */
    public ImageSampleModel(int width, int height, int numComponents, int bitDepth) {
        mImageWidth = width;
        mImageHeight = height;
        mNumberOfImageComponents = numComponents;
        mImageBitDepth = bitDepth;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getNumberOfImageComponents() {
        return mNumberOfImageComponents;
    }

    public int getImageBitDepth() {
        return mImageBitDepth;
    }

    @Override
    public int hashCode() {
        // The fields are combined in the order bit depth, height, width, components. For example,
        // depth 16, height 512, width 512 and 1 component gives 47, 1969, 61551 and finally
        // 1908082. Larger values wrap around without error.
        final int prime = 31;
        int result = 1;
        result = prime * result + mImageBitDepth;
        result = prime * result + mImageHeight;
        result = prime * result + mImageWidth;
        result = prime * result + mNumberOfImageComponents;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class is compared, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass())
            return false;
        ImageSampleModel other = (ImageSampleModel) obj;
        if (mImageBitDepth != other.mImageBitDepth)
            return false;
        if (mImageHeight != other.mImageHeight)
            return false;
        if (mImageWidth != other.mImageWidth)
            return false;
        if (mNumberOfImageComponents != other.mNumberOfImageComponents)
            return false;
        return true;
    }
}

package com.syrobex.lib.j2cprotocol;

/**
 * Super class for all image messages.
 *
 * Contains the image number.
 */
public abstract class ImageMessage extends Message {

    /**
     * Image index.
     */
    private int mImageIndex;

    /**
     * Creates an image message with image number of 0.
     */
    public ImageMessage() {
        // A message created this way carries image index 0 until read() or setImageIndex() sets
        // it.
        mImageIndex = 0;
    }

    /**
     * Creates an image message with image number of the supplied number.
     *
     * @param imageIndex The image number.
     */
    public ImageMessage(int imageIndex) {
        setImageIndex(imageIndex);
    }

    /**
     * Sets the image number.
     *
     * @param imageIndex The image number.
     */
    public void setImageIndex(int imageIndex) {
        mImageIndex = imageIndex;
    }

    /**
     * Returns the image number.
     *
     * @return The image number.
     */
    public int getImageIndex() {
        return mImageIndex;
    }
}

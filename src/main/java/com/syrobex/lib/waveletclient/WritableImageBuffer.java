package com.syrobex.lib.waveletclient;

/**
 * An interface implemented by classes who wants to provide writable access to the image data of
 * an image, thus allowing other classes to write image data into the buffer.
 */
public interface WritableImageBuffer {

    /**
     * Get the size of the image sample buffer in samples, not bytes
     */
    int size();

    /**
     * Writes pixel data to the image buffer starting at the specified offset.
     */
    void setImagePixels(short[] imagePixels, int offset, int length, int imageWidth);

}

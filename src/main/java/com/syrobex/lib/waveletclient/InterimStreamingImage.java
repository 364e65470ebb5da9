package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.ImageFormat;

import java.nio.ByteBuffer;

/**
 * This class is a suitable placeholder for an image that is not yet ready for rendering. The final image must be used
 * to replace this placeholder to receive the image pixels.
 *
 */
public class InterimStreamingImage implements IncomingStreamingImage {
    /**
     * Only the id is real; every other value is a neutral default until the final image replaces
     * this one.
     */
    private final ImageId mImageId;

    public InterimStreamingImage(ImageId imageId) {
        mImageId = imageId;
    }

    @Override
    public ImageId getImageId() {
        return mImageId;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public int getImageNumberOfComponents() {
        return 0;
    }

    @Override
    public int getImageBitDepth() {
        return 0;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public ImageFormat getImageFormat() {
        return ImageFormat.UNKNOWN;
    }

    @Override
    public long getImageCompressedSize() {
        // Callers divide by the compressed size, so this is 1 rather than 0.
        return 1; // So that we don't get divide by zeros.
    }

    @Override
    public double getImageQuality() {
        return 0;
    }

    @Override
    public double getCompressionFraction() {
        return 0;
    }

    @Override
    public long getBytesTransferred() {
        return 0;
    }

    @Override
    public double getBytesRequested() {
        return 0;
    }

    @Override
    public boolean isStreamingComplete() {
        return false;
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * Pixel and ROI operations are unsupported because there is no data yet.
     */
    @Override
    public boolean setOwnerThread(Thread ownerThread) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void decompressImage(WritableImageBuffer sharedBuffer, int offset, double faderWiddth, double faderCenter)
            throws StreamingImageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void serializeImage(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean haveRoiRequest() {
        return false;
    }

    @Override
    public int serializeRoi(byte[] buffer, int offset) throws StreamingImageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestFullImage() {
        // Nothing is necessary in this case.
    }

    @Override
    public void close() throws StreamingImageException {
        // Nothing is required.
    }
}

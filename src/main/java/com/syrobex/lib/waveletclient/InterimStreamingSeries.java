package com.syrobex.lib.waveletclient;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

/**
 * This class is a suitable placeholder for properly handling a case where a client requests a series but is not yet
 * available on the server.
 *
 */
public class InterimStreamingSeries implements StreamingSeries {

    /**
     * Stands in for an unavailable series: it holds no images, so the close methods have nothing
     * to release.
     */
    @Override
    public int getSeriesTotalImageCount() {
        return 0;
    }

    @Override
    public void createImage(ImageFormat imageFormat, ImageId imageId, ImageSampleModel sampleModel,
            long imageCompressedSize, ImmutableMap imageDataWindowSettings, boolean invert)
            throws StreamingImageException {
        // Images cannot be added until the real series replaces this one.
        throw new IllegalStateException();
    }

    @Override
    public IncomingStreamingImage getImage(ImageId imageId) {
        // Returns null rather than throwing, because the placeholder has no images.
        return null;
    }

    @Override
    public ImmutableList<IncomingStreamingImage> getImages() {
        return ImmutableList.<IncomingStreamingImage> of();
    }

    @Override
    public void closeImages() {
        // Nothing is required.
    }

    @Override
    public void closeImage(IncomingStreamingImage image) {
        // Nothing is required.
    }

    @Override
    public void closeImagesAndWait() {
        // Nothing is required.
    }

    @Override
    public void invalidate() {
        // Nothing is required.
    }

    @Override
    public boolean isStreamingComplete() {
        return false;
    }
}

package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.waveletclient.WritableImageBuffer;

/**
 * Callback for images coming from a series image source: imageReceived hands over the image's
 * descriptor, its bitmap overlays and a way to copy its pixels into a WritableImageBuffer, and
 * exceptionOccurred reports failures. NULL_INSTANCE discards both.
 */
public interface SeriesImageReceiver {

    SeriesImageReceiver NULL_INSTANCE = new SeriesImageReceiver() {
        @Override
        public void imageReceived(ReceivedImage receivedImage) {}

        @Override
        public void exceptionOccurred(Exception exception) {}
    };

    interface ReceivedImage {

        ImageDescriptor getImageDescriptor();

        ImmutableList<BitmapOverlay> getBitmapOverlays();

        /**
         * Copies the pixel data of the image into the provided destination.
         */
        void copyImageData(WritableImageBuffer destImageBuffer)
                throws SeriesImageSourceException;
    }

    void imageReceived(ReceivedImage receivedImage);

    void exceptionOccurred(Exception exception);

}

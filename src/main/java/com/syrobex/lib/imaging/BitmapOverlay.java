/*
 * Bundles an overlay descriptor and image id with the overlay's packed bit data, which must not be
 * null.
 */
package com.syrobex.lib.imaging;

import java.nio.ByteBuffer;

public class BitmapOverlay {
    private final BitmapOverlayDescriptor mDescriptor;
    private final ImageId mImageId;
    private final ByteBuffer mOverlayDataBuffer;

    public BitmapOverlay(BitmapOverlayDescriptor descriptor, ImageId imageId, ByteBuffer overlayDataBuffer) {
        if (overlayDataBuffer == null) {
            throw new IllegalArgumentException("The overlay data buffer cannot be null");
        }
        mDescriptor = descriptor;
        mImageId = imageId;
        mOverlayDataBuffer = overlayDataBuffer;
        // Resetting the position makes the duplicates handed out start at the first overlay byte.
        mOverlayDataBuffer.position(0);
    }

    public BitmapOverlayDescriptor getDescriptor() {
        return mDescriptor;
    }

    public ImageId getImageId() {
        return mImageId;
    }

    public ByteBuffer getOverlayData() {
        // Each caller gets its own position and limit over the same bytes, so reading one copy
        // does not move another.
        return mOverlayDataBuffer.duplicate();
    }
}

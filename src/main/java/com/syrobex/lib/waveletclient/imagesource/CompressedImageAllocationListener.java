/*
 * Callback told the compressed memory size in bytes of an image; NULL_INSTANCE ignores every call,
 * so holders need no null checks.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.syrobex.lib.imaging.ImageId;

public interface CompressedImageAllocationListener {

    CompressedImageAllocationListener NULL_INSTANCE = new CompressedImageAllocationListener() {
        @Override
        public void memorySizeChanged(ImageId imageId, long memorySizeInBytes) {}
    };

    void memorySizeChanged(ImageId imageId, long memorySizeInBytes);

}

package com.syrobex.lib.rendering.util;

import com.syrobex.lib.imaging.ImageId;

/**
 * Maps an image to its frame position within the file when overlay plane info is written.
 */
public interface BitmapOverlayUtilsFrameNumberProvider
{

    /**
     * The frame number should be the 1 based frame number for the frame in the dicom file.
     */
    int getFrameNumber(ImageId imageId);
}

/*
 * Holds the current zoom mode and applies it to an image by building a fresh scale operation sized
 * from the original image dimensions. The four percentage modes scale with Fast quality, and any
 * other mode leaves the image unchanged.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import com.syrobex.lib.desktoputilities.util.ImageSize;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;

import java.awt.image.BufferedImage;

public class ZoomManager
{

    private ZoomMode m_zoomMode;

    public ZoomManager(ZoomMode zoomMode)
    {
        m_zoomMode = zoomMode;
        setZoomMode(m_zoomMode);
    }

    public void setZoomMode(ZoomMode mode)
    {
        m_zoomMode = mode;
    }

    public ZoomMode getZoomMode()
    {
        return m_zoomMode;
    }

    /**
     * The target size comes from origSize, not from oldImage, so an image that is already zoomed
     * is rescaled relative to the original dimensions.
     */
    public BufferedImage applyZoom(BufferedImage oldImage, ImageSize origSize)
    {
        ImageOperation op = createZoomOperation(m_zoomMode, origSize);
        return op.transformImage(oldImage);
    }

    private static ImageOperation createZoomOperation(ZoomMode zoomMode, ImageSize origSize)
    {
        switch (zoomMode)
        {
        case ZOOM_200_PERCENT:
        case ZOOM_150_PERCENT:
        case ZOOM_100_PERCENT:
        case ZOOM_50_PERCENT:
            // Both sides are truncated after multiplying; a ratio of 1.5 on 1000x801 gives
            // 1500x1201.
            int width = (int) (origSize.getImageWidth() * zoomMode.getZoomRatio());
            int height = (int) (origSize.getImageHeight() * zoomMode.getZoomRatio());
            return new ScaleImageOperation(width, height, RenderingQuality.Fast);
        default:
            // Modes not listed, for example fit-style modes, return the input image as it is.
            return ImageOperation.IDENTITY;
        }
    }
}

/*
 * Static factories that turn a rotate mode or a target size into an ImageOperation. The scale
 * factories return IDENTITY instead of enlarging an image. Square images count as portrait, since
 * isLandscape needs width strictly greater than height.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import com.syrobex.lib.desktoputilities.util.ImageSize;
import com.syrobex.rwl.util.ui.DefaultImageSize;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.RotateImageOperation.RotationType;

import java.awt.image.BufferedImage;

public final class ImageOperationUtilities
{

    public static RotateImageOperation createRotateOperation(RotateMode mode)
    {
        // A null mode throws NullPointerException at the switch. Each mode keeps its signed
        // degrees (90 or -90) as the rotation angle.
        switch (mode)
        {
        case COUNTER_CLOCKWISE:
            return new RotateImageOperation(RotationType.COUNTER_CLOCKWISE, mode.getDegrees());
        case CLOCKWISE:
            return new RotateImageOperation(RotationType.CLOCKWISE, mode.getDegrees());
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Fits the shorter side to size and scales the other side by the same factor. For example,
     * 4000x3000 with size 1000 gives ratio 3 and 1333x1000, truncated.
     */
    public static ImageOperation createScaleDownOperationToFixedSize(int size, ImageSize origSize)
    {
        int newWidth = size;
        int newHeight = size;
        if (isLandscape(origSize))
        {
            double ratio = (double) origSize.getImageHeight() / size;
            newWidth = (int) (origSize.getImageWidth() / ratio);
        }
        else
        {
            double ratio = (double) origSize.getImageWidth() / size;
            newHeight = (int) (origSize.getImageHeight() / ratio);
        }

        // If the fitted size would exceed the original, for example 800x600 with size 1000 giving
        // 1333x1000, no scaling is done.
        if (newWidth > origSize.getImageWidth() || newHeight > origSize.getImageHeight())
        {
            return ImageOperation.IDENTITY;
        }

        // Always HighQuality here, unless a caller later overrides it, as the compound transformer
        // does.
        return new ScaleImageOperation(newWidth, newHeight, RenderingQuality.HighQuality);
    }

    /**
     * Scales so that the width equals size. A width exactly equal to size still builds a scale
     * operation with unchanged dimensions; only a smaller width returns IDENTITY.
     */
    public static ImageOperation createMaximumWidthScaleOperation(int size, ImageSize origSize)
    {
        if (origSize.getImageWidth() < size)
        {
            return ImageOperation.IDENTITY;
        }
        double aspectRatio = getAspectRatio(origSize);
        ImageSize newSize = getNewSizeByWidth(origSize, size, aspectRatio);
        return new ScaleImageOperation(newSize.getImageWidth(), newSize.getImageHeight(), RenderingQuality.HighQuality);
    }

    public static ImageSize getImageSize(BufferedImage image)
    {
        return new DefaultImageSize(image.getWidth(), image.getHeight());
    }

    private static ImageSize getNewSizeByWidth(ImageSize size, int newSize, double aspectRatio)
    {
        boolean isLandscape = isLandscape(size);

        int outputWidth = 0;
        int outputHeight = 0;
        if (isLandscape)
        {
            outputWidth = newSize;
            // For landscape images the ratio is width/height, so the height is width divided by
            // it: 2000x1000 at size 500 gives 500x250.
            outputHeight = (int) ((double) outputWidth / aspectRatio);
        }
        else
        {
            outputWidth = newSize;
            // For portrait images the ratio is height/width, so the height is width multiplied by
            // it: 1000x2000 at size 500 gives 500x1000.
            outputHeight = (int) ((double) outputWidth * aspectRatio);
        }

        return new DefaultImageSize(outputWidth, outputHeight);
    }

    private static double getAspectRatio(ImageSize size)
    {
        if (isLandscape(size))
        {
            return (double) size.getImageWidth() / (double) size.getImageHeight();
        }
        else
        {
            return (double) size.getImageHeight() / (double) size.getImageWidth();
        }
    }

    private static boolean isLandscape(ImageSize size)
    {
        return size.getImageWidth() > size.getImageHeight();
    }

    public enum RotateMode
    {

        CLOCKWISE(90), COUNTER_CLOCKWISE(-90);

        private int m_degrees;

        private RotateMode(int degrees)
        {
            m_degrees = degrees;
        }

        public int getDegrees()
        {
            return m_degrees;
        }

    }
}

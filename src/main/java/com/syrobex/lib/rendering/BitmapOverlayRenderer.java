package com.syrobex.lib.rendering;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.List;

/**
 * Renders a bitmap overlay.
 *
 *
 */
public class BitmapOverlayRenderer {

    /**
     * The sample intensity written for each active overlay pixel (0xff).
     */
    private static final int SAMPLE_INTENSITY = 0xff;
    /**
     * The graphic bitmap to be rendered.
     */
    private final RenderableBitmapOverlay mRenderableBitmapOverlay;

    /**
     * The undersampling factor to apply to the graphic overlay. The undersampling rate represents the relative
     * undersampling of the source image.
     */
    private final int mUnderSamplingFactor;

    /**
     * Constructs a new bitmap renderer with the given settings.
     *
     * @param bitmapOverlay
     *            the bitmap overlay to render
     * @param underSamplingFactor
     *            the undersampling factor to apply to the rendering.
     */
    public BitmapOverlayRenderer(RenderableBitmapOverlay bitmapOverlay, int underSamplingFactor) {
        mRenderableBitmapOverlay = bitmapOverlay;
        mUnderSamplingFactor = underSamplingFactor;
    }

    /**
     * Render into (writeable) raster using the drawing pixels of the bitmap
     * graphic.
     *
     * @param raster
     *            the raster to draw into
     * @param renderBounds
     *            the region of the raster to consider for rendering
     */
    public void render(final WritableRaster raster, Rectangle renderBounds) {

        // Compute the rectangle to render using the region
        Rectangle clip = new Rectangle(
                renderBounds.x * mUnderSamplingFactor,
                renderBounds.y * mUnderSamplingFactor,
                renderBounds.width * mUnderSamplingFactor,
                renderBounds.height * mUnderSamplingFactor);

        if (!clip.intersects(mRenderableBitmapOverlay.getBoundingBox())) {
            // The overlay is not visible in this rendering region
            return;
        }

        BitmapOverlayPixelFinder pixelFinder =
            new BitmapOverlayPixelFinder(mRenderableBitmapOverlay.getBitmapOverlay(),
                clip.intersection(mRenderableBitmapOverlay.getBoundingBox()));

        List activePixels;
        while (null != (activePixels = pixelFinder.findNextActivePixels())) {
            for (Iterator iterator = activePixels.iterator(); iterator.hasNext();) {
                Point point = (Point)iterator.next();
                renderPixel(raster, renderBounds, point);
            }
        }
    }

    /**
     * Sets all bands of the raster sample matching the given overlay pixel.
     *
     * @param raster
     *            the raster that is being rendered to
     * @param renderBounds
     *            the region of the raster that is being rendered
     * @param activePixel
     *            the pixel in the graphic overlay coordinates
     */
    private void renderPixel(final WritableRaster raster, Rectangle renderBounds, Point activePixel) {

        // Do the conversion from graphic overlay coordinates to image space coordinates.
        int x = activePixel.x / mUnderSamplingFactor;
        // Integer division maps several overlay pixels onto the same raster sample, so a sample
        // may be set more than once.
        int y = activePixel.y / mUnderSamplingFactor;

        // Skips pixels that fall outside the render bounds after scaling down to image space.
        if (renderBounds.contains(x, y)) {
            for (int i = 0; i < raster.getNumBands(); i++) {
                raster.setSample(x, y, i, SAMPLE_INTENSITY);
            }
        }
    }

}

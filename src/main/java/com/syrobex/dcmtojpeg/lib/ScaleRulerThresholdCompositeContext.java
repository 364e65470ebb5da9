package com.syrobex.dcmtojpeg.lib;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Threshold composite context
 *
 */
public final class ScaleRulerThresholdCompositeContext implements CompositeContext {
    /**
     * Written over pixels brighter than the threshold, so a ruler drawn on a light area shows
     * dark.
     */
    private static final int[] BLACK = new int[] { 0, 0, 0 };

    private int[] mWhite;
    private int mThreshold;

    /**
     * Create a composite context
     *
     * @param size number of bits per color component
     */
    public ScaleRulerThresholdCompositeContext(final int size) {
        // For 8-bit components fullyLit is 255, and the threshold is 127.
        int fullyLit = (int) Math.pow(2, size) - 1;
        // Set for three bands, one value per color component.
        mWhite = new int[] { fullyLit, fullyLit, fullyLit };

        // We use middle intensity as threshold
        //
        mThreshold = fullyLit / 2;
   }

    @Override
    public void compose(final Raster src, final Raster dstIn, final WritableRaster dst) {
        // The array has room for 4 bands, and getPixel fills only as many as the raster has.
        int[] dstPixel = new int[4];
        // The same coordinates are read from dstIn and written to dst, so the two rasters must
        // cover the same area.
        for (int x = 0; x < dst.getWidth(); x++) {
            for (int y = 0; y < dst.getHeight(); y++) {
                // Only the destination is read, and the source raster is ignored. Every pixel in
                // the drawn area is set by the destination's first band.
                dstPixel = dstIn.getPixel(x, y, dstPixel);

                // Threshold circuit, "draw" in black or white
                //
                if (dstPixel[0] > mThreshold) {
                    // With 8-bit components a value of 128 turns black, while 127 or less turns
                    // white.
                    dst.setPixel(x, y, BLACK);
                } else {
                    dst.setPixel(x, y, mWhite);
                }
            }
        }
    }

    /**
     * Nothing to release, since the context holds only two arrays and an int.
     */
    @Override
    public void dispose() {
    }
}

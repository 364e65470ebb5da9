/*
 * Gives row-by-row access to an image's pixels as shorts, with its size, samples per pixel,
 * quality and validity.
 */
package com.syrobex.lib.rendering;

public interface ImagePixelSource
{
   int getImageWidth();

   int getImageHeight();

   int getImageSamplesPerPixel();

   double getImageQuality();

   boolean isLossyImage();

   void getImageRowPixels(int row, int startColumn, int numColumnsInRegion, short[] pixelBuffer);

   void beginPixelAccess();

   void endPixelAccess();

   boolean isStale();

   boolean hasValidPixelData();
}

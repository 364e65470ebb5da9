/*
 * Pixel source that keeps an image's dimensions but has no pixel data. It reports
 * hasValidPixelData as false.
 */
package com.syrobex.lib.rendering;

public class InvalidImagePixelSource
   extends AbstractImagePixelSource
{
   public InvalidImagePixelSource(int width, int height, int samplesPerPixel)
   {
      super(width, height, samplesPerPixel, 0.0, false, 1);
   }

   @Override
   public void getImageRowPixels(int startRow, int startColumn, int width, short[] pixels)
   {
      // Every row read throws, so callers must check hasValidPixelData before reading pixels.
      throw new UnsupportedOperationException("Cannot get pixels from an invalid pixel source.");
   }

   @Override
   public boolean hasValidPixelData()
   {
      return false;
   }
}

/*
 * Pairs a pixel source with the undersampling factor that was actually applied to it. Both values
 * are stored as given, with no checks.
 */
package com.syrobex.lib.rendering;

public class ImagePixelSourceResult
{
   private final ImagePixelSource      mImagePixelSource;
   private final int                   mActualUndersamplingFactor;
   
   public ImagePixelSourceResult(ImagePixelSource imagePixelSource, int actualUndersamplingFactor)
   {
      mImagePixelSource = imagePixelSource;
      mActualUndersamplingFactor = actualUndersamplingFactor;
   }

   public ImagePixelSource getImagePixelSource()
   {
      return mImagePixelSource;
   }

   public int getActualUndersamplingFactor()
   {
      return mActualUndersamplingFactor;
   }

}

/*
 * Maps a pixel value under a window/level to a display value, and reports which kind of mapping it
 * uses.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.WindowLevel;

public interface PixelDisplayValueMappingFunction
{
   double getDisplayValue(double pixelValue, WindowLevel windowLevel);

   FunctionType getFunctionType();

   public enum FunctionType
   {
      LINEAR,
      SIGMOID,
      TABULAR
   }
}

/*
 * Read-only view of everything one render used: image, display, colourmap, shutter, overlays,
 * pixel source, undersampling factor, slice-to-screen conversion and rendering mode.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public interface ImageRenderParameters
{
   public static enum RenderingMode
   {
      SYNCHRONOUS,
      ASYNCHRONOUS
   }

   ImageId getImageId();

   ImageParameters getImageParameters();

   DisplayParameters getDisplayParameters();

   ColourmapParameters getColourmapParameters();

   DisplayShutter getDisplayShutter();

   /**
    * Looks up a single display state by key; the key set is not defined here.
    */
   Object getDisplayState(String key);

   @SuppressWarnings("rawtypes")
   List getBitmapOverlayList();

   ImagePixelSource getImagePixelSource();

   int getActualUndersamplingFactor();

   SliceToScreenConverter getSliceToScreenConverter();

   RenderingMode getRenderingMode();

}

/*
 * Source of everything a rendering pipeline needs for one image: its ID, geometry, pixels, display
 * settings, shutter, overlays, display states and the panel size.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

public interface ImageRendererDataProvider
{
   ImageId getImageId();

   ImageParameters getImageParameters();

   ImagePixelSourceResult getImagePixelSource();

   DisplayParameters getDisplayParameters();

   DisplayShutter getDisplayShutter();

   @SuppressWarnings("rawtypes")
   List getBitmapOverlayList();

   @SuppressWarnings("rawtypes")
   Map getDisplayStates();

   boolean hasValidImage();

   Dimension getPanelSize();
}

/*
 * Turns image data into drawing on a Graphics2D canvas. It tracks modification and interpolation
 * state, and maps screen points back to world coordinates.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public interface ImageRenderingPipeline
{
   void setInterpolation(Interpolation interp);

   void setSourceImageModified();

   boolean isModified();

   void close();

   void release();

   ImageRenderParameters render(Graphics2D canvas);

   Coordinate4D getWorldCoordinate(Point2D screenLocation);

   ImageRenderParameters createImageRenderParameters();
}

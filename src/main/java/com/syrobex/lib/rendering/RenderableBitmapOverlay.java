/*
 * Wraps a BitmapOverlay and lazily computes the smallest rectangle that holds all its active
 * pixels. The first getBoundingBox call walks every batch of active pixels from a
 * BitmapOverlayPixelFinder. It tracks the minimum and maximum x and y and caches the resulting
 * Rectangle. Later calls return that same object, so changes made to it by a caller persist.
 * listFrom wraps a whole list of overlays in order.
 */
package com.syrobex.lib.rendering;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.BitmapOverlay;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

public class RenderableBitmapOverlay
{
   private final BitmapOverlay mBitmapOverlay;
   /**
    * Null means the box has not been computed yet. Filling it is not synchronized, so concurrent
    * first calls may each compute it.
    */
   private Rectangle mBoundingBox = null;

   public RenderableBitmapOverlay(BitmapOverlay bitmapOverlay)
   {
      mBitmapOverlay = bitmapOverlay;
   }

   public BitmapOverlay getBitmapOverlay()
   {
      return mBitmapOverlay;
   }

   public Rectangle getBoundingBox()
   {
      if (mBoundingBox == null)
      {
         mBoundingBox = extractBoundingBox();
      } 

      return mBoundingBox;
   }

   private Rectangle extractBoundingBox()
   {
      BitmapOverlayPixelFinder pixelFinder = new BitmapOverlayPixelFinder(getBitmapOverlay());
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      // Kept separate from the min and max values, which stay at their extreme starting values
      // when no pixel is found.
      boolean hasPixel = false;

      List activePixelList;
      // The finder returns successive lists of active pixels, and null when there are no more.
      while ((activePixelList = pixelFinder.findNextActivePixels()) != null)
      {
         for (Iterator iter = activePixelList.iterator(); iter.hasNext();)
         {
            Point activePixel = (Point)iter.next();
            minX = Math.min(minX, activePixel.x);
            minY = Math.min(minY, activePixel.y);
            maxX = Math.max(maxX, activePixel.x);
            maxY = Math.max(maxY, activePixel.y);
            hasPixel = true;
         }
      }

      // Bounds are inclusive, hence the +1: pixels at x 3 and x 7 give a width of 5. With no
      // active pixels the result is an empty rectangle at 0,0.
      return hasPixel ? new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1) : new Rectangle();
   }

   public static ImmutableList listFrom(ImmutableList bitmapOverlays)
   {
      ImmutableList.Builder builder = ImmutableList.builder();

      for (Iterator iter = bitmapOverlays.iterator(); iter.hasNext();)
      {
         // Each element is cast, so anything that is not a BitmapOverlay throws
         // ClassCastException.
         BitmapOverlay bitmapOverlay = (BitmapOverlay)iter.next();
         builder.add(new RenderableBitmapOverlay(bitmapOverlay));
      }

      return builder.build();
   }
}

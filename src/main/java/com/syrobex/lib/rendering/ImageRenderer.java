/*
 * Renders an image by delegating to an ImageRenderingPipeline. A listener is told when each pass
 * begins and ends. Given only a data provider, the renderer builds a JAI-based pipeline. Every
 * other method passes straight through to the pipeline.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.jai.JaiImageRenderingPipeline;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class ImageRenderer
{
   private static final Interpolation DEFAULT_INTERPOLATION = Interpolation.NORMAL;

   private final ImageRenderingPipeline        mRenderingPipeline;
   private final ImageRenderListener mRenderListener;

   public ImageRenderer(ImageRendererDataProvider dataProvider, ImageRenderListener renderListener)
   {
      this(new JaiImageRenderingPipeline(dataProvider), renderListener);
   }

   public ImageRenderer(ImageRenderingPipeline renderingPipeline, ImageRenderListener renderListener)
   {
      mRenderingPipeline = renderingPipeline;
      // Interpolation is set to NORMAL at construction, so a pipeline passed in loses any setting
      // it already had until setInterpolation is called.
      mRenderingPipeline.setInterpolation(DEFAULT_INTERPOLATION);

      mRenderListener = renderListener;
   }

   public ImageRenderParameters render(Graphics2D graphics)
   {
      try
      {
         // Because the begin call sits inside the try, endRenderPass runs even when
         // beginRenderPass or the pipeline render throws.
         mRenderListener.beginRenderPass();

         return mRenderingPipeline.render(graphics);
      } 
      finally
      {
         mRenderListener.endRenderPass();
      }
   }

   public void setInterpolation(Interpolation interp)
   {
      mRenderingPipeline.setInterpolation(interp);
   }

   public void release()
   {
      mRenderingPipeline.release();
   }

   public void close()
   {
      mRenderingPipeline.close();
   }

   public void setSourceImageModified()
   {
      mRenderingPipeline.setSourceImageModified();
   }

   public boolean isRenderingPipelineModified()
   {
      return mRenderingPipeline.isModified();
   }

   /**
    * Maps a screen point to a world coordinate using whatever state the pipeline currently holds.
    */
   public Coordinate4D getWorldCoordinate(Point2D screenLocation)
   {
      return mRenderingPipeline.getWorldCoordinate(screenLocation);
   }

   public ImageRenderParameters createImageRenderParameters()
   {
      return mRenderingPipeline.createImageRenderParameters();
   }
}

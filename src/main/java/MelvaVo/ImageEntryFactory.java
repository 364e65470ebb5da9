/*
 * Builds the ImageEntry for an image of a render context; DEFAULT_FACTORY is the stock
 * implementation.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageEntryFactory
{
   public static final ImageEntryFactory DEFAULT_FACTORY = new ImageEntryFactory()
   {
      @Override
      public ImageEntry create(RenderContext comp, ImageId imageId)
      {
         ImageSeries series = comp.getImage();
         // The series is read before the refresh.
         comp.refresh();
         return new ImageEntry(series, imageId);
      }
   };

   public ImageEntry create(RenderContext comp, ImageId imageId);
}

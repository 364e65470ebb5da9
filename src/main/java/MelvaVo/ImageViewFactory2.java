package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageViewFactory2
{
   /**
    * Refreshes the series display state each time, before the entry is built from it.
    */
   public static final ImageViewFactory2 DEFAULT_FACTORY = new ImageViewFactory2()
   {
      @Override
      public ImageEntry create(RenderContext comp, ImageId imageId)
      {
         ImageSeries series = comp.getImage();
         comp.refresh();
         return new ImageEntry(series, imageId);
      }
   };

   public ImageEntry create(RenderContext comp, ImageId imageId);
}

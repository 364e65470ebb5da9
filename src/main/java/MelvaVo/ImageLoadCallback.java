package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.imaging.ImageId;

/**
 * This ImageEventDispatcherListener tells the series image tracker about viewed images so the corresponding image is removed from the
 * series tracking set.
 * <p>
 * Only onViewEvent is relevant for the series image tracker.
 */
public class ImageLoadCallback implements ImageEventDispatcherListener
{
   public final ImageSeries series;
   public final SeriesImageTracker tracker;

   public ImageLoadCallback(SeriesImageTracker tracker, ImageSeries series)
   {
      this.tracker = tracker;
      this.series = series;
   }

   @Override
   public void isImageComplete(ImageId id)
   {
   }

   @Override
   public void onViewEvent(ImageEvent event)
   {
      final ImageId id = event.getImageId();
      // The id is read now. The tracker update goes through invokeNowOrLater, so it may run after
      // this method returns.
      EventQueueUtilities.invokeNowOrLater(new Runnable()
      {
         @Override
         public void run()
         {
            tracker.removeImage(series, id);
         }
      });
   }

   @Override
   public void isViewed()
   {
   }

   @Override
   public void areAllImagesViewed()
   {
   }

   @Override
   public void onError(Throwable throwable)
   {
      // Errors are ignored.
   }
}

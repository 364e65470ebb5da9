/*
 * Loads the images of one series one at a time through the abstract loadImage. It keeps the ids
 * not yet loaded in remaining and tells the series' change notifier after each load.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public abstract class ImageLoadingTask
{
   public ImageSeries source;
   public Set remaining;
   public Predicate remainingFilter = new Predicate()
      {
         @Override
         public boolean evaluate(Object o)
         {
            ImageId id = (ImageId) o;
            return ImageLoadingTask.this.remaining.contains(id);
         }
      };

   public ImageLoadingTask(ImageSeries source)
   {
      this.source = source;
      // Insertion order follows getImageIds, which is the fallback load order.
      remaining = new LinkedHashSet<ImageId>(source.getImageIds());
   }

   public boolean loadNext()
   {
      if (source.isLoaded())
         return false;
      ImageId id = nextImage();
      if (id == null)
         return false;
      long startTime = System.currentTimeMillis();
      this.loadImage(id);
      // The sleep matches the time the load took, at least 1 ms, so a 40 ms load is followed by a
      // 40 ms pause.
      long delay = Math.max(1L, System.currentTimeMillis() - startTime);
      remaining.remove(id);
      enqueueImage(id);
      try
      {
         Thread.sleep(delay);
      }
      catch (InterruptedException e)
      {
      }
      return true;
   }

   public void enqueueImage(ImageId id)
   {
      this.source.getChangeNotifier().notifyImage(id);
   }

   public DatasetKey getImageLoader()
   {
      return source.createSeriesHandle();
   }

   public abstract void loadImage(ImageId id);

   public ImageId nextImage()
   {
      // Ids already waiting in the task queue go first if they are still remaining; otherwise the
      // earliest remaining id is taken, and iterator().next() throws on an empty set.
      ImageId id = (ImageId) CollectionUtils.find(source.getImageSource().getTaskQueue().getPendingImageIds(), remainingFilter);

      if (id == null)
      {
         id = (ImageId) remaining.iterator().next();
      }
      return id;
   }

   public boolean hasPendingImage()
   {
      List images = source.getImageSource().getTaskQueue().getPendingImageIds();
      if (source.isLoaded())
         return false;
      return (CollectionUtils.find(images, remainingFilter) != null);

   }

   public boolean hasRemaining()
   {
      return !this.source.isLoaded() && !this.remaining.isEmpty();
   }

}

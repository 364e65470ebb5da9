/*
 * A single-series reader that holds exactly one image and hands release, reload and load-progress
 * tracking to the TransferQueue passed in at construction. It never reports itself complete, loads
 * no datasets and does no partial loading. Prefetching only marks progress as full on the queue.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Set;

public class SeriesRequest extends SingleSeriesReader
{
   private final TransferQueue reader;

   public SeriesRequest(SeriesHeader seriesHeader, TransferQueue reader, DirectoryLockLoader readerFactory)
   {
      super(seriesHeader, readerFactory, true);
      this.reader = reader;
   }
   
   @Override
   public ImageSeries createReader(DirectoryLock directory, int imageNumber) 
   {
      // Only image 0 exists; any other index throws with that index.
      if (imageNumber != 0) throw new ArrayIndexOutOfBoundsException(imageNumber);
      // The reader is opened by the factory held by the superclass, with this request passed as
      // the series.
      return getReaderFactory().open(directory, this);
   }
   
   @Override
   public void unloadImage(ImageId image) 
   {
   }
   @Override
   public boolean isComplete()
   {
      return false;
   }

   @Override
   public boolean loadDataset(Object series, Set list, SeriesPriorityState priority, boolean useCache) 
   {
       return false;
   }

   @Override
   public boolean supportsPartialLoad()
   {
      return false;
   }
   
   @Override
   public void release() 
   {
      reader.release();
   }
   @Override
   public void reload()
   {
      reader.reload();
   }
   @Override
   public void prefetchImage(ImageId imageId)
   {
      // Prefetch does no image work; it forwards 1.0 to the queue through setLoadProgress.
      this.setLoadProgress(1.0D);
   }
   @Override
   public double getLoadProgress()
   {
      // Progress lives in the queue and not in this object, so both accessors read and write the
      // same value.
      return reader.getLoadProgress();
   }
   @Override
   public void setLoadProgress(double progress)
   {
      reader.setLoadProgress(progress);
   }
}

/*
 * Stands in for a series with nothing to load. The constructor wraps the given name in an
 * ErrorHeader and registers it through setSeriesWithMatcher. Every other override returns a fixed
 * value or does nothing, so callers can treat it like any other TransferQueue.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.ElementMatcher;

import java.util.Set;

/**
 * Placeholder series reporting one dataset that never loads. loadDataset returns false, isComplete
 * stays false, and reload, release, unload, prefetch and progress updates are ignored.
 */
public class EmptySeries extends TransferQueue
{
   public static final String EMPTY_NAME = "Empty";

   public EmptySeries()
   {
      // Without a name, the dataset is labelled with EMPTY_NAME.
      this(EMPTY_NAME);
   }


   public EmptySeries(final String name)
   {
      final ErrorHeader dataset = new ErrorHeader(name);
      final ElementMatcher matcher = ElementMatcher.createDefaultMatcher(false, false, true);
      // The header and matcher are both built first because setSeriesWithMatcher takes them
      // together.
      setSeriesWithMatcher(dataset, matcher);
   }

   public int getNumberOfDatasets()
   {
      return 1;
   }

   public ImageSeries createReader(final DirectoryLock dir, final int datasetCount)
   {
      // Both arguments are ignored, so the result is ViewerSettingsSingleton.getInstance()
      // whatever directory or count is passed.
      return ViewerSettingsSingleton.getInstance();
   }

   public boolean loadDataset(
      final Object key, final Set calledFrom, final SeriesPriorityState priority, final boolean forceHighPriority)
   {
      // Every argument is ignored, including forceHighPriority, so no priority makes the load
      // succeed.
      return false;
   }

   public boolean isComplete()
   {
      return false;
   }

   public boolean supportsPartialLoad()
   {
      return false;
   }

   public void reload()
   {
   }

   public void release()
   {
   }

   public void unloadImage(final ImageId id)
   {
   }

   public void prefetchImage(final ImageId id)
   {
   }

   public void setLoadProgress(final double loadProgress)
   {
   }
}

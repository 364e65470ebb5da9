package MelvaVo;

import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The session's series loading service. Each location is read on one worker thread, the highest
 * priority first; the series it gives is put into the session's SeriesSet and every listener hears
 * onImageLoaded, or onError for a location that could not be read.
 */
public class ViewerService
{
   /** The priority of loads that name none. */
   private static final double UNSPECIFIED_PRIORITY = -1;

   private final ProtocolRepository eventBus;
   private final LoadEventDispatcher dispatcher;
   /**
    * One worker and an unbounded queue, so tasks run one at a time and execute never rejects for
    * capacity; queued tasks must be Comparable.
    */
   private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue());

   public ViewerService(ProtocolRepository eventBus)
   {
      this.eventBus = eventBus;
      this.dispatcher = new LoadEventDispatcher(eventBus.getNotifier());
      // The single worker ends after 60 seconds idle, and the next execute starts a new one.
      executor.allowCoreThreadTimeOut(true);
   }

   public ProtocolRepository getEventBus()
   {
      return eventBus;
   }

   public void addListener(StatusListener listener)
   {
      dispatcher.addListener(listener);
   }

   public void removeListener(StatusListener listener)
   {
      dispatcher.removeListener(listener);
   }

   /** A key image builder hears the loads of the series its key images refer to. */
   public void registerBuilder(KeyImageSeriesBuilder builder)
   {
      addListener(builder);
   }

   public void unregisterBuilder(KeyImageSeriesBuilder builder)
   {
      removeListener(builder);
   }

   public void addSeries(List locations)
   {
      // Same as loadSeries.
      loadSeries(locations);
   }

   public void loadSeries(List locations)
   {
      for (Iterator iterator = locations.iterator(); iterator.hasNext();)
      {
         // Every element must be a SeriesLocation; each is queued with no priority and without
         // reload.
         load((SeriesLocation) iterator.next(), UNSPECIFIED_PRIORITY, false);
      }
   }

   /**
    * A series that is loaded already is announced again without reading its header, unless
    * reload is set.
    */
   public void load(final SeriesLocation location, double priority, final boolean reload)
   {
      executor.execute(new LoadTask(priority)
      {
         public void run()
         {
            // A null result means the set holds no series for this UID, so the header is read and
            // the series created.
            SessionSeries series = eventBus.getSeriesSet().acquireSeries(location.getSeriesUid());
            // A series made here keeps its reference: the session's set holds the series it loaded.
            final boolean acquired = series != null;
            try
            {
               // A series already loaded with reload false skips the header read and goes straight
               // to the event.
               if (series == null || !series.isLoaded() || reload)
               {
                  DicomSeriesHeader header = ImageLoader.createSeriesHeader(eventBus, location, DicomObjectSupplierListProducerFactory.create());
                  if (series == null)
                  {
                     series = eventBus.getSeriesSet().getOrCreateSeries(header, location);
                  }
                  else
                  {
                     eventBus.getSeriesSet().updateSeriesHeader(series, header);
                  }
                  // Marked only after the header is applied, so a failed read leaves the series
                  // unloaded for the next attempt.
                  series.markLoaded();
               }
            }
            catch (Exception ex)
            {
               // Released here and then returned, so the release below never runs a second time.
               if (acquired)
               {
                  series.release();
               }
               DebugManager.getDefault().printException("Failed to load series " + location, ex);
               // String.valueOf turns a null message into the text "null" rather than passing
               // null.
               dispatcher.fireLocalizedMessage(new LocalizedMessage(String.valueOf(ex.getMessage()), String.valueOf(ex.getLocalizedMessage())), location);
               return;
            }
            try
            {
               // Called on the worker thread.
               dispatcher.fireLoadEvent(series);
            }
            finally
            {
               // Released even when a listener throws.
               if (acquired)
               {
                  series.release();
               }
            }
         }
      });
   }

   /** Orders the waiting loads by priority, highest first. */
   private abstract static class LoadTask implements Runnable, Comparable
   {
      private final double priority;

      LoadTask(double priority)
      {
         this.priority = priority;
      }

      public int compareTo(Object other)
      {
         // The arguments are swapped so higher priorities sort first: this 5 against other 1 gives
         // compare(1, 5) = -1. Equal priorities keep no fixed order.
         return Double.compare(((LoadTask) other).priority, priority);
      }
   }
}

/*
 * Tracks, per series handle, which image ids have not yet been seen visible, and fires an
 * OrderDatasetEvent once none remain and the dataset is release-ready. A StudyEvent on the bus
 * triggers handleSeriesEvent, which acquires the session series, attaches an ImageLoadCallback to
 * each image series item and runs updateSeries. Later view events come back through removeImage,
 * and both paths prune pendingImages and call releaseSeries, which drops the entry after firing.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeriesImageTracker
{
   private final ProtocolRepository eventBus;
   /**
    * Initialized before the constructor body runs; it only touches eventBus when an event fires,
    * which is after registration.
    */
   private final EventListener listener = createEventListener();
   /**
    * Raw map from series handle to a Set of pending ImageId; lookups rely on separately created
    * handles comparing equal.
    */
   private Map pendingImages;

   public SeriesImageTracker(ProtocolRepository eventBus)
   {
      this.eventBus = eventBus;
      pendingImages = new HashMap();

      eventBus.addListener(StudyEvent.class, listener);
   }

   public void dispose()
   {
      // Only the bus listener is removed; callbacks already added to image series notifiers stay
      // attached.
      eventBus.removeListener(StudyEvent.class, listener);
   }

   private EventListener createEventListener()
   {
      return new EventListener()
      {
         @Override
         public void eventReceived(EventObject event)
         {
            StudyEvent studyChangeEvent = (StudyEvent)event;
            handleSeriesEvent(studyChangeEvent.getSourceString());
         }
      };
   }

   private void handleSeriesEvent(String seriesUid)
   {
      // Each successful acquire is matched by the release in the finally below, while a null
      // series returns without releasing.
      final SessionSeries series = eventBus.getSeriesSet().acquireSeries(seriesUid);
      if (series == null)
      {
         return;
      }
      try
      {
         for (ImageSeries imageSeries : (List<ImageSeries>)collectItems(series))
         {
            // URGENT: consider removing the pending images listener for a page, not for each viewing frame
            imageSeries.getChangeNotifier().addListener(createCallback(imageSeries));
            updateSeries(imageSeries);
         }
      }
      finally
      {
         series.release();
      }
   }

   private List collectItems(SessionSeries series)
   {
      if (series==null || !series.isLoaded())
      {
         // An unloaded series yields no items, so only the release happens.
         return Collections.emptyList();
      }
      List items = new ArrayList();
      for (int i=0; i<series.size(); i++)
      {
         items.add(series.getItem(i));
      }
      return items;
   }

   private ImageEventDispatcherListener createCallback(final ImageSeries series)
   {
      return new ImageLoadCallback(this, series);
   }

   public void removeImage(final ImageSeries series, ImageId id)
   {
      // Ids that are not yet visible or not pending are ignored, so early or repeated view events
      // leave the set unchanged.
      if (ImageSeriesUtils.isImageVisible(series, id)
            && pendingImages.containsKey(series.createSeriesHandle())
            && ((Set)pendingImages.get(series.createSeriesHandle())).contains(id))
      {
         ((Set) pendingImages.get(series.createSeriesHandle())).remove(id);
         releaseSeries(series);
      }
   }

   public void updateSeries(final ImageSeries series)
   {
      Set images;
      // The set is seeded with all image ids only when no entry exists, so after a release removes
      // the entry the next call seeds it again.
      if (!pendingImages.containsKey(series.createSeriesHandle()))
      {
         images = new HashSet(series.getImageIds());
         pendingImages.put(series.createSeriesHandle(), images);
      }

      // Visible ids are collected first and removed after the loop, since removing from the set
      // while iterating it would throw ConcurrentModificationException.
      List visibleImages = new ArrayList();
      for (ImageId imageId: (Set<ImageId>)pendingImages.get(series.createSeriesHandle()))
      {
         if (ImageSeriesUtils.isImageVisible(series, imageId))
         {
            visibleImages.add(imageId);
         }
      }
      ((Set)pendingImages.get(series.createSeriesHandle())).removeAll(visibleImages);
      // With ids a, b and c, where a and b are visible, the pending set becomes {c}; a later view
      // event for c empties it, and the release fires if the dataset is ready.
      releaseSeries(series);
   }

   private void releaseSeries(ImageSeries series)
   {
      if (isReleasable(series))
      {
         eventBus.fireEvent(new OrderDatasetEvent(this, series.createSeriesHandle(), series.getDataset().getSeriesDataset()));
         pendingImages.remove(series.createSeriesHandle());
      }
   }

   /**
    * A missing entry counts as nothing pending, so a release-ready series with no tracked images
    * is releasable.
    */
   public boolean isReleasable(ImageSeries series)
   {
      return series.getDataset().isReleaseReady()
            && (pendingImages.get(series.createSeriesHandle())==null || ((Set)pendingImages.get(series.createSeriesHandle())).isEmpty());
   }
}

/*
 * Loads a batch of series data models into the viewer and reports each series to a LoadListener
 * once all its images hold data. loadSeries registers a status callback on the viewer service and
 * resolves the models to series locations, looking up series models first when the first input
 * lacks a series UID. It then stores a session series per located model in seriesSet and asks the
 * viewer service to load the locations. Load and image events return through the callbacks to
 * onSeriesOpened, which reports a ready series or listens to its image notifiers until
 * processReadySeries finds it ready; each reported or failed series leaves seriesSet, and the
 * status callback is removed when the set empties.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessingSeriesLoader
{
  /**
   * Source of both the session series set and the viewer service that performs the load and sends
   * status events.
   */
  private final ProtocolRepository eventBus;
  private final LoadListener listener;
  /**
   * Series still awaiting a report, keyed by series UID; emptying it ends the loader's listening
   * for load events.
   */
  private final SeriesCollector seriesSet = new SeriesCollector();
  /**
   * Kept as fields so the very instances that were added can be handed to removeListener later.
   */
  private final StatusListener loadCallback;
  private final ImageEventDispatcherListener imageListener;
  
  public ProcessingSeriesLoader(ProtocolRepository eventBus, LoadListener listener)
  {
    this.eventBus = eventBus;
    this.listener = listener;
    loadCallback = createLoadCallback();
    imageListener = createImageListener();
  }
  
  /**
   * Only the first model decides the path: without a SeriesInstanceUID the whole list goes through
   * a series lookup first, otherwise each model is taken to name its series.
   */
  public void loadSeries(List models)
  {
    getSeriesService().addListener(loadCallback);
    if (models.isEmpty()) {
      return;
    }
    if (hasNoSeriesUid(models.get(0))) {
      loadWithModels(models);
    } else {
      loadAccumulated(models);
    }
  }
  
  private boolean hasNoSeriesUid(Object o)
  {
    DataModel model = (DataModel) o;
    return model.getProperty(DicomAttribute.SeriesInstanceUID) == null;
  }
  
  /**
   * findSeries answers with a result map whose entries are filtered to series-level models and
   * then fed to loadAccumulated as if passed in directly.
   */
  private void loadWithModels(final List models)
  {
    CallAdapter callAdapter = new CallAdapter()
    {
      @SuppressWarnings( "unchecked" )
      public void handleSuccess(Object result)
      {
        Map resultMap = (Map)result;
        List results = AccumulatingCallListener.extractResults(resultMap);
        
        List seriesModels = SeriesLocatorUtilities.filter(results, SeriesLocatorUtilities.seriesFilter());
        ProcessingSeriesLoader.delegateAccumulated(ProcessingSeriesLoader.this, seriesModels);
      }
    };
    SeriesLocatorUtilities.findSeries(models, callAdapter);
  }
  
  /**
   * The AccumulatingCallListener gathers the answers of findSeriesInfo into one result map, whose
   * extracted series locations storeResults matches back to the input models.
   */
  private void loadAccumulated(final List models)
  {
    CallAdapter callAdapter = new CallAdapter()
    {
      @SuppressWarnings( "unchecked" )
      public void handleSuccess(Object result)
      {
        Map resultMap = (Map)result;
        ProcessingSeriesLoader.delegateStore(ProcessingSeriesLoader.this, models, AccumulatingCallListener.extractResults(resultMap));
      }
    };
    AccumulatingCallListener accumulatingListener = new AccumulatingCallListener(callAdapter);
    SeriesLocatorUtilities.findSeriesInfo(models, accumulatingListener);
  }
  
  /**
   * A location with no model of the same series UID is removed from seriesInfos, so only paired
   * series reach the viewer service at the end; with duplicate UIDs among the models, the later
   * model keeps the map slot.
   */
  private void storeResults(List models, List seriesInfos)
  {
    Map modelsByUid = new HashMap();
    for ( DataModel dataModelIterator : (List<DataModel>) models )
    {
 DataModel model = dataModelIterator;
      modelsByUid.put(model.getProperty(DicomAttribute.SeriesInstanceUID), model);
    }
    for ( Iterator iterator = seriesInfos.iterator(); iterator.hasNext(); )
    {
      SeriesLocation seriesInfo = (SeriesLocation)iterator.next();
      DataModel model = (DataModel)modelsByUid.get(seriesInfo.getSeriesUid());
      if (model == null)
      {
        iterator.remove();
      }
      else
      {
        SeriesLocator seriesLocator = (SeriesLocator)model.getProperty(SeriesLocator.DATA_SOURCE);
        DataModelSeriesHeader wrapper = new DataModelSeriesHeader(model);
        SessionSeries series = eventBus.getSeriesSet().getOrCreateSeriesWithDataSource(wrapper, seriesLocator);
        // release() sits in finally so it runs whether or not the add succeeds.
        try
        {
          seriesSet.add(series);
        }
        finally
        {
          series.release();
        }
      }
    }
    // Called only after every paired series is in seriesSet, so load events for them find their
    // entry.
    eventBus.getViewerService().loadSeries(seriesInfos);
  }
  
  private ViewerService getSeriesService()
  {
    return eventBus.getViewerService();
  }
  
  /**
   * The last series to leave removes the status callback.
   */
  private void releaseSeries(String seriesUid)
  {
    seriesSet.removeByKey(seriesUid);
    if (seriesSet.size() == 0)
    {
      getSeriesService().removeListener(loadCallback);
      DebugManager.getDefault().printDebug("ProcessingSeriesLoader: finished listening for load events");
    }
  }
  
  private void unlistenSeries(SessionSeries series)
  {
    for (int i = 0; i < series.getSeriesCount(); i++) {
      series.getImageSeries(i).getChangeNotifier().removeListener(imageListener);
    }
    releaseSeries(series.getSeriesUid());
  }
  
  /**
   * Used both for viewer load events and for readiness rechecks; series not in seriesSet, such as
   * ones already reported, are ignored, and the stored instance rather than the event's is
   * reported.
   */
  private void onSeriesOpened(SessionSeries openedSeries)
  {
    SessionSeries series = seriesSet.get(openedSeries.getSeriesUid());
    if (series == null) {
      return;
    }
    if (series != openedSeries) {
      DebugManager.getDefault().printWarning("Series opened is different from that in our associated series set [" + series.getSeriesUid() + "]");
    }
    // The finally block unlistens and releases the series even if the listener throws, so it still
    // leaves seriesSet.
    if (allImagesReady(series)) {
      try
      {
        listener.onEvent(series);
      }
      finally
      {
        unlistenSeries(series);
      }
    } else {
      listenForImages(series);
    }
  }
  
  /**
   * When the first image series' source lacks partial loading the series counts as ready at once;
   * otherwise every image of every image series must have its data ready.
   */
  private boolean allImagesReady(SessionSeries series)
  {
    if (!series.getImageSeries(0).getImageSource().supportsPartialLoad()) {
      return true;
    }
    for (int i = 0; i < series.getSeriesCount(); i++) {
      if (!imagesReady(series.getImageSeries(i))) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Each image id is resolved to its own image series; the first without data gives false, and an
   * image series with no ids counts as ready.
   */
  private boolean imagesReady(ImageSeries imageSeries)
  {
    for ( ImageId imageIdIterator : (List<ImageId>) imageSeries.getImageIds())
    {
 ImageId imageId = imageIdIterator;
      ImageSeries image = imageSeries.resolveSeries(imageId);
      if (!image.isDataReady()) {
        return false;
      }
    }
    return true;
  }
  
  private void listenForImages(SessionSeries series)
  {
    for (int i = 0; i < series.getSeriesCount(); i++) {
      series.getImageSeries(i).getChangeNotifier().addListener(imageListener);
    }
  }
  
  /**
   * Runs on any image change event: rechecks every pending series and reports those now fully
   * loaded.
   */
  private void processReadySeries()
  {
    for ( SessionSeries seriesInfoIterator : (List<SessionSeries>) seriesSet.values())
    {
 SessionSeries series = seriesInfoIterator;
      if (allImagesReady(series)) {
        onSeriesOpened(series);
      }
    }
  }
  
  private StatusListener createLoadCallback()
  {
    return new StatusListener()
    {
      public void onImageLoaded(SessionSeries series)
      {
        ProcessingSeriesLoader.delegateOpened(ProcessingSeriesLoader.this, series);
      }
      
      // The failed location is passed to the listener as an error, then its UID leaves seriesSet.
      public void onError(final LocalizedMessage message, final SeriesLocation seriesInfo)
      {
        DebugManager.getDefault().printWarning("Failed to load " + seriesInfo + " due to " + message);
        ProcessingSeriesLoader.getServiceOf( ProcessingSeriesLoader.this ).onError(seriesInfo, new Exception(message.getMessage())
        {
        });
        ProcessingSeriesLoader.delegateRelease(ProcessingSeriesLoader.this, seriesInfo.getSeriesUid());
      }
      
      // An image error is handled like a load: readiness still decides between reporting the
      // series and waiting.
      public void onImageError(LocalizedMessage message, SessionSeries series)
      {
        ProcessingSeriesLoader.delegateOpened(ProcessingSeriesLoader.this, series);
      }
    };
  }
  
  private ImageEventDispatcherListener createImageListener()
  {
    return new ImageEventDispatcherListener()
    {
      public void onViewEvent(ImageEvent event)
      {
        ProcessingSeriesLoader.delegateProcessReady(ProcessingSeriesLoader.this);
      }
      
      public void onError(Throwable throwable) {}
      
      public void areAllImagesViewed() {}
      
      public void isViewed() {}
      
      public void isImageComplete(ImageId imageId) {}
    };
  }
  
  /**
   * These static forwarders give the anonymous callbacks access to the loader's private methods
   * and its listener.
   */
  public static void delegateAccumulated(ProcessingSeriesLoader loader, List models)
  {
    loader.loadAccumulated(models);
  }

  public static void delegateStore(ProcessingSeriesLoader loader, List models, List seriesInfos)
  {
    loader.storeResults(models, seriesInfos);
  }

  public static void delegateOpened(ProcessingSeriesLoader loader, SessionSeries series)
  {
    loader.onSeriesOpened(series);
  }

  public static LoadListener getServiceOf(ProcessingSeriesLoader loader)
  {
    return loader.listener;
  }

  public static void delegateRelease(ProcessingSeriesLoader loader, String seriesUid)
  {
    loader.releaseSeries(seriesUid);
  }

  public static void delegateProcessReady(ProcessingSeriesLoader loader)
  {
    loader.processReadySeries();
  }
}

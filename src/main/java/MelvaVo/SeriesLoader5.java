/*
 * Loads one series synchronously on top of an asynchronous viewer service: it registers a
 * listener, requests the load, and blocks on a work queue until the listener posts a result for
 * the matching series uid. When the series modality carries images, each image series is then
 * downloaded in turn while a multi-step progress meter advances one step per image series. The
 * priority given at construction goes both to the service load request and to every image
 * download. loadSeriesFromRegistry reuses a series already loaded in a registry and falls back to
 * the full load otherwise.
 */
package MelvaVo;

import DataStructures.WorkQueue;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;

public class SeriesLoader5 {
   public static final double UNSPECIFIED = -1;

   private ViewerService loadingService;
   private SeriesLocation seriesDescriptor;
   private double priority;
   

   /**
    * Uses a default priority of 1.0.
    */
   public SeriesLoader5(ViewerService loadingService, SeriesLocation seriesDescriptor) {
      this(loadingService, seriesDescriptor, 1.0);
   }

   public SeriesLoader5(ViewerService loadingService, SeriesLocation seriesDescriptor, double priority) {
      this.loadingService = loadingService;
      this.seriesDescriptor = seriesDescriptor;
      this.priority = priority;
   }
   
   /**
    * A null or not-yet-loaded result counts as failure even though the service answered; series
    * whose modality has no images are returned without any image download.
    */
   public SessionSeries loadSeries(ProgressMeter progressMeter) throws ViewerFailure {
      SessionSeries loadedSeries = loadSeriesBlocking(seriesDescriptor);
      if (loadedSeries == null || !loadedSeries.isLoaded()) {
         throw new ViewerFailure("Failed to load series " + seriesDescriptor);
      }
      if(loadedSeries.getModality().isModalityWithImages()) {
         loadImages(loadedSeries, progressMeter);
      }
      return loadedSeries;
   }

   /**
    * A series found in the registry is refreshed first and is used only if it is still loaded
    * afterwards; otherwise the full blocking load runs, which downloads images itself.
    */
   public SessionSeries loadSeriesFromRegistry(ProgressMeter progressMeter, SeriesSet seriesRegistry) throws ViewerFailure {
      SessionSeries loadedSeries = seriesRegistry.acquireSeries(seriesDescriptor.getSeriesUid());
      if (loadedSeries != null) {
         loadedSeries.refresh();
      }
      if (loadedSeries == null || !loadedSeries.isLoaded()) {
         loadedSeries = loadSeries(progressMeter);
      } else if (loadedSeries.getModality().isModalityWithImages()){
         loadImages(loadedSeries, progressMeter);
      }
      return loadedSeries;
   }

   /**
    * The listener is added before load is requested so an early result is not missed. getWork
    * blocks until the listener posts a result. Any result that is not a SessionSeries becomes the
    * ViewerFailure message.
    */
   private SessionSeries loadSeriesBlocking(SeriesLocation seriesDescriptor) throws ViewerFailure {
      WorkQueue results = new WorkQueue();
      final String seriesUid = seriesDescriptor.getSeriesUid();
      StatusListener listener = createCompletionListener(seriesUid, results);
      loadingService.addListener(listener);
      loadingService.load(seriesDescriptor, priority, false);
      Object result = results.getWork();
      loadingService.removeListener(listener);
      if(result instanceof SessionSeries) {
         return (SessionSeries)result;
      }
      throw new ViewerFailure(String.valueOf(result));
   }
    
   /**
    * Results for other series uids are ignored, so other loads on the same service do not wake
    * this caller. onError posts the message text, while onImageError posts the LocalizedMessage
    * itself, whose string form becomes the failure text.
    */
   private StatusListener createCompletionListener(final String seriesUid, final WorkQueue results) {
      return new StatusListener() {
          public void onImageLoaded(SessionSeries series) {
             if (seriesUid.equals(series.getSeriesUid())) {
                 results.addWork(series);
             }
          }
          public void onError(LocalizedMessage context, SeriesLocation series) {
             if (seriesUid.equals(series.getSeriesUid())) {
                results.addWork(context.getMessage());
             }
          }
          public void onImageError(LocalizedMessage context, SessionSeries series) {
             if (seriesUid.equals(series.getSeriesUid())) {
                results.addWork(context);
             }
          }
      };
   }

   private void loadImages(SessionSeries series, ProgressMeter progressMeter) throws ViewerFailure {
      // Progress is split into one step per image series, each sized by that series' image count;
      // three image series of 10, 20 and 5 images give three steps of those sizes. finished is
      // reached only if every download completes, since a SeriesExportException ends the loop and
      // is rethrown as ViewerFailure.
      MultiStepProgressMeter multiStepProgress = new MultiStepProgressMeter(progressMeter, series.getSeriesCount());
      for (int i = 0; i < series.getSeriesCount(); i++) {
         ImageSeries imageSeries = series.getImageSeries(i);
         multiStepProgress.advanceToNextStep(imageSeries.getImageCount());
         ImageDownloader loader = new ImageDownloader(imageSeries, multiStepProgress.getStepMeter(), priority);
         try {
            loader.waitForCompletion();
         } catch (SeriesExportException e) {
            throw new ViewerFailure(e.getMessage(), e);
         }
      }
      multiStepProgress.finished();
   }
}

package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventListener;

import com.google.common.collect.ImmutableSet;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Synchronizes mammography series when their image status and score call for it.
 */
public class ImageLoader {

   /**
    * Minimum score for a correction outside a notification. The comparison is >=, so exactly 0.30
    * qualifies.
    */
   public static final double THRESHOLD = 0.30;
   private final EventBus viewerContext;
   /**
    * A single instance is kept so unregisterListener removes the same object that was registered.
    */
   private final EventListener eventListener = createEventListener();

   public ImageLoader(EventBus viewerContext) {
      this.viewerContext = viewerContext;
   }

   /**
    * The assertion runs only with -ea; without it, any modality passes. A status is acceptable
    * when it is not in DEFAULT_MODES.
    */
   public static boolean isCompatible(final ImageSeries series) {
      assert ImmutableSet.of(ModalityType.MG_GROUP, ModalityType.XRAY_GROUP)
         .contains(ModalityMapper.byUpperCaseName(series.getModality()));

      final ImageStatus status = series.getSeriesEvents().getStatus(series.getSeriesImageId());
      return isAcceptable(status);
   }

   /**
    * A notification forces the correction whatever the status and score, but the return value
    * still reports only needsUpdate. e.g. needsUpdate with score 0.2 and no notification does
    * nothing and returns false.
    */
   public boolean applyIfNeeded(ImageSeries series, boolean fromNotification) {
      final boolean needsUpdate = needsUpdate(series);
      double score = getScore(series);
      if (fromNotification || (needsUpdate && score >= THRESHOLD)) {
         applyCorrection(series);
         return needsUpdate;
      } else {
         return false;
      }
   }

   public void registerListener() {
      getViewerContext().register(SeriesChangedEvent.class, eventListener);
   }

   public void unregisterListener() {
      getViewerContext().unregister(SeriesChangedEvent.class, eventListener);
   }

   public void applyCorrection(ImageSeries series) {
      SeriesSynchronizer.synchronize(series);
   }

   public double getScore(ImageSeries series) {
      return series.getImageScale(series.getSeriesImageId());
   }

   public ImageStatus getImageStatus(ImageSeries series) {
      return series.getSeriesEvents().getStatus(series.getSeriesImageId());
   }

   private EventListener createEventListener() {
      return new EventListener() {
         @Override
         public void eventReceived(EventObject event) {
            SeriesChangedEvent seriesEvent = (SeriesChangedEvent) event;
            forwardStudy(ImageLoader.this, seriesEvent.getSourceString());
         }
      };
   }

   /**
    * An unknown UID is ignored. The study is released in finally, even when handling a series
    * throws.
    */
   private void processStudy(String studyUid) {
      SeriesInfo2 study = getViewerContext().getStudyRegistry().findSeries(studyUid);

      if (study == null) {
         return;
      }

      try {
         for (ImageSeries mg : (List<ImageSeries>) ImageIterator.imagesWithView(study)) {
            if (SeriesSynchronizer.needsSync(mg)) {
               mg.getChangeNotifier().addListener(createImageCallback(mg));
               applyIfNeeded(mg, false);
            }
         }
      } finally {
         study.release();
      }
   }

   private TransferListener2 createImageCallback(final ImageSeries series) {
      return new ImageLoadListener(this, series);
   }

   /**
    * True exactly when the status is in DEFAULT_MODES.
    */
   private boolean needsUpdate(final ImageSeries series) {
      return !isAcceptable(getImageStatus(series));
   }

   private static boolean isAcceptable(ImageStatus status) {
      return !ImageStatus.DEFAULT_MODES.contains(status);
   }

   private EventBus getViewerContext() {
      return viewerContext;
   }

   /**
    * Refreshes all the viewers referencing the series.
    */
   private void refreshViewers(SeriesInfo2 series) {
      // Only viewers whose series set contains this series' UID are refreshed, each with a
      // one-element list.
      Set/*<Viewer>*/ viewers = getViewerContext().getViewers();
      for (Iterator it = viewers.iterator(); it.hasNext();) {
         final Viewer viewer = (Viewer) it.next();
         if (!viewer.getSeriesSet().containsSeriesUid(series.getSeriesUid())) {
            continue;
         }

         viewer.getSeriesHost().refreshSeries(CollectionUtilities.finalList(new SeriesInfo2[]{series}));
      }
   }

   /**
    * Processes the study with the given UID; used by the series changed listener.
    */
   public static void forwardStudy(ImageLoader mgr, String studyUid) {
      mgr.processStudy(studyUid);
   }

   /**
    * Refreshes the viewers showing the series; used by the image load callback.
    */
   public static void forwardSeries(ImageLoader mgr, SeriesInfo2 series) {
      mgr.refreshViewers(series);
   }

}

/*
 * Resolves the DICOM object suppliers of a series from wherever it lives (an already loaded
 * header, files, a data model item, a live transfer or a PACS) and reacts to study events by
 * correcting images that need it. The static loaders funnel into getSuppliersForLocation, which
 * dispatches on the location type. waitForSuppliers re-enters it with the transfer tracker's
 * location. An instance holds a viewer context and receives StudyEvents only after
 * registerListener is called. It refreshes viewers when forwardSeries is invoked.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.DefaultDicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducer;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.UnexpectedException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import GuiUtilities.Event.EventListener;
import com.google.common.collect.ImmutableSet;
import java.util.EventObject;
import java.util.Set;

public class ImageLoader {

    /**
     * An already loaded DicomSeriesHeader answers directly. A null UID gives a new list of all its
     * suppliers, an unknown UID gives an empty list, and a known UID gives a one-element list. Any
     * other header falls back to reading the entity's location.
     */
    public static List getSuppliersForEntity(final ProtocolRepository eventBus, final SessionSeries entity, final String sopInstanceUid, final DicomObjectSupplierListProducer dicomObjectSupplierListProducer) throws IOException, DicomException {
        if (entity.getSeriesHeader() instanceof DicomSeriesHeader) {
            final DicomSeriesHeader header = (DicomSeriesHeader)entity.getSeriesHeader();
            if (sopInstanceUid == null) {
                return Lists.newArrayList(header.getDicomObjectSuppliers());
            }
            final DicomObject dicomObject = header.getDicomObjectByUid(sopInstanceUid);
            if (dicomObject == null) {
                return Collections.emptyList();
            }
            return DefaultDicomObjectSupplier.singletonList(dicomObject);
        }
        return getSuppliersForLocation(eventBus, entity.getLocation(), sopInstanceUid, dicomObjectSupplierListProducer);
    }
    
    public static List getSuppliersForLocation(final ProtocolRepository eventBus, final SeriesLocation seriesLocation, final String sopInstanceUid, final DicomObjectSupplierListProducer dicomObjectSupplierListProducer) throws IOException, DicomException {
        // Directory locations are read from their file list and, unless the session is read-only,
        // handed to the image store.
        if (seriesLocation instanceof DicomDirSeriesLocation) {
            final List readDicomFiles = readDicomFiles((DicomDirSeriesLocation)seriesLocation, sopInstanceUid, dicomObjectSupplierListProducer.getDicomObjectTransformer());
            sortIfEnabled(eventBus, readDicomFiles);
            return readDicomFiles;
        }
        if (seriesLocation instanceof DataModelItem) {
            // Data model items become a directory location over their listed items, and unlike the
            // branch above nothing is passed to the image store.
            return readDicomFiles(new DicomDirSeriesLocation(seriesLocation.getSeriesUid(), DataModelItem.listItems((DataModelItem)seriesLocation)), sopInstanceUid, dicomObjectSupplierListProducer.getDicomObjectTransformer());
        }
        if (seriesLocation instanceof SeriesConnection) {
            // A live connection waits until the tracker reports loading or a requested instance
            // appears. See waitForSuppliers.
            return waitForSuppliers(eventBus, seriesLocation, sopInstanceUid, dicomObjectSupplierListProducer, true);
        }
        if (seriesLocation instanceof PacsSeriesLocation) {
            try {
                final List loadSeriesHeaders = WaveletSeriesLoader.loadSeriesHeaders(eventBus, (PacsSeriesLocation)seriesLocation, sopInstanceUid, dicomObjectSupplierListProducer);
                sortIfEnabled(eventBus, loadSeriesHeaders);
                return loadSeriesHeaders;
            }
            catch (J2cProtocolException protocolException) {
                // Protocol errors surface as IOException with the original kept as cause, so
                // callers only handle the declared exception types.
                final IOException ex = new IOException(protocolException.getMessage());
                ex.initCause(protocolException);
                throw ex;
            }
        }
        if (seriesLocation instanceof SeriesCategory) {
            // Categories yield an empty list rather than an error.
            return Collections.emptyList();
        }
        // A null location also ends here, since instanceof is false for null.
        throw new IllegalArgumentException("Unknown location type: " + ((seriesLocation == null) ? "null location!" : seriesLocation.getClass().getName()));
    }
    
    /**
     * Passes the list to CacheUpdater.storeHeaderOnlyObjects unless the session is read-only, and
     * does nothing otherwise.
     */
    private static void sortIfEnabled(final ProtocolRepository eventBus, final List list) {
        if (!eventBus.isReadOnly()) {
            ImageStore.storeHeaderOnlyObjects(list);
        }
    }
    
    public static List getSuppliers(final ProtocolRepository eventBus, final SeriesLocation location, String sopInstanceUid) throws IOException, DicomException {
        if (location instanceof SeriesConnection) {
            // Unlike getSuppliersForLocation, a connection here returns as soon as any matching
            // supplier exists, instead of waiting for the tracker to report loading. Each call
            // creates a fresh producer.
            return waitForSuppliers(eventBus, location, sopInstanceUid, DicomObjectSupplierListProducerFactory.create(), false);
        }
        return getSuppliersForLocation(eventBus, location, sopInstanceUid, DicomObjectSupplierListProducerFactory.create());
    }
    
    // Polls the transfer once a second until the requested images are available.
    private static List waitForSuppliers(final ProtocolRepository eventBus, final SeriesLocation seriesLocation, final String sopInstanceUid, final DicomObjectSupplierListProducer dicomObjectSupplierListProducer, final boolean waitForCompletion) throws IOException, DicomException {
        final SeriesConnection location = (SeriesConnection)seriesLocation;
        List suppliersForLocation = null;
        DicomLoadTracker tracker;
        try {
            // Any failure while starting the transfer, checked or not, is rethrown as IOException
            // with the cause attached.
            tracker = TransferStarter.startTransfer(location.getConnectionParameters(), location.getSeriesUid(), location.getDataModel());
        }
        catch (Exception cause) {
            final IOException ex = new IOException("Unexpected error trying to start the transfer process.");
            ex.initCause(cause);
            throw ex;
        }
        final boolean singleInstance = sopInstanceUid != null;
        final long currentTimeMillis = System.currentTimeMillis();
        while (true) {
            final boolean loading = tracker.isLoading();
            // Used only in the progress message.
            String value = sopInstanceUid;
            if (sopInstanceUid == null) {
                value = "all images";
            }
            // While the tracker reports loading, the current suppliers are returned even if empty.
            // Otherwise, for a single instance or a non-completing wait, they are returned once
            // non-empty. A whole-series wait that must complete fetches nothing until loading is
            // reported.
            if (singleInstance || loading || !waitForCompletion) {
                suppliersForLocation = getSuppliersForLocation(eventBus, tracker.getSeriesLocation(), sopInstanceUid, dicomObjectSupplierListProducer);
                if (loading) {
                    return suppliersForLocation;
                }
                if ((singleInstance || !waitForCompletion) && !suppliersForLocation.isEmpty()) {
                    return suppliersForLocation;
                }
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException interrupted) {
                // The interrupt flag is restored before giving up. UnexpectedException is an
                // IOException subtype, so it leaves through the declared throws clause.
                Thread.currentThread().interrupt();
                throw new UnexpectedException("Unexpected InterruptedException while getting DicomHeaders.");
            }
            // Whole seconds since the first pass, so 2500 ms gives 2.
            final long waitedSeconds = (System.currentTimeMillis() - currentTimeMillis) / 1000L;
            DebugManager.getDefault().printDebug("Waiting for " + value + " to arrive... Have waited for " + waitedSeconds + " seconds..");
        }
    }
    
    /**
     * Every listed file is parsed in full and passed through the producer's transformer before the
     * UID filter applies, and a null UID keeps every file. A read or transform error propagates
     * after the stream is closed and discards the files already read.
     */
    private static List readDicomFiles(final DicomDirSeriesLocation dicomDirSeriesLocation, final String sopInstanceUid, final Function function) throws IOException, DicomException {
        final List list = Lists.newArrayList();
        final Iterator iterator = dicomDirSeriesLocation.getFiles().iterator();
        while (iterator.hasNext()) {
            final File file = (File)iterator.next();
            final FileInputStream in = new FileInputStream(file);
            BufferedInputStream bufferedIn;
            DicomObject dicomObject;
            try {
                bufferedIn = new BufferedInputStream(in);
                dicomObject = new DicomObject();
                dicomObject.read(bufferedIn, false);
                dicomObject = (DicomObject) function.apply(dicomObject);
            }
            finally {
                try {
                    // Closing the file stream also releases the buffered wrapper. A close failure
                    // is only logged, so it cannot replace an earlier read error.
                    in.close();
                }
                catch (IOException ex) {
                    DebugManager.getDefault().printException("Error closing file [" + file + "]", ex);
                }
            }
            // Compared against the requested UID, and objects that do not match are dropped.
            final String fileSopInstanceUid = dicomObject.getS(63);
            if (sopInstanceUid != null && !sopInstanceUid.equals(fileSopInstanceUid)) {
                continue;
            }
            list.add(new DefaultDicomObjectSupplier(dicomObject));
        }
        return list;
    }
    
    /**
     * Reuses an already loaded header, otherwise builds one from all suppliers read from the
     * entity's location.
     */
    public static DicomSeriesHeader getSeriesHeader(final ProtocolRepository eventBus, final SessionSeries entity) throws DicomException, IOException {
        if (entity.getSeriesHeader() instanceof DicomSeriesHeader) {
            return (DicomSeriesHeader) entity.getSeriesHeader();
        }
        return new DicomSeriesHeader(getSuppliersForEntity(eventBus, entity, null, DicomObjectSupplierListProducerFactory.create()));
    }
    
    public static DicomSeriesHeader createSeriesHeader(final ProtocolRepository eventBus, final SeriesLocation seriesLocation, final DicomObjectSupplierListProducer dicomObjectSupplierListProducer) throws DicomException, IOException {
        return new DicomSeriesHeader(getSuppliersForLocation(eventBus, seriesLocation, null, dicomObjectSupplierListProducer));
    }
    
    /**
     * Runs the load through CallableUtilities, passing Invoker.EVENT_THREAD_INVOKER along with the
     * listener. The task gathers the objects returned by each supplier's get() across all
     * locations, in list order.
     */
    public static TaskController loadSuppliersAsync(final ProtocolRepository eventBus, final List list, final CallListener callListener, final DicomObjectSupplierListProducer dicomObjectSupplierListProducer) {
        return CallableUtilities.execute(new CancellableCallable() {
            private final List locations = list;
            private final ProtocolRepository taskEventBus = eventBus;
            private final DicomObjectSupplierListProducer supplierProducer = dicomObjectSupplierListProducer;
            // Volatile so that a cancel() from another thread is seen by the running call().
            private volatile boolean cancelled = false;
            
            @Override
            public List call() throws Exception {
                final List list = Lists.newArrayList();
                for (final SeriesLocation seriesLocation : (List<SeriesLocation>) this.locations) {
                    // Cancellation is checked only between locations, so a location already
                    // loading completes. Once cancelled, the task returns an empty list and drops
                    // what it had gathered.
                    if (this.cancelled) {
                        return Collections.EMPTY_LIST;
                    }
                    final Iterator<DicomObjectSupplier> suppliers = (Iterator<DicomObjectSupplier>)getSuppliersForLocation(this.taskEventBus, seriesLocation, null, this.supplierProducer).iterator();
                    while (suppliers.hasNext()) {
                        list.add(suppliers.next().get());
                    }
                }
                return list;
            }
            
            @Override
            public void cancel() {
                this.cancelled = true;
            }
        }, callListener, Invoker.EVENT_THREAD_INVOKER);
    }


   /**
    * Minimum image scale at which applyIfNeeded corrects an image that was not passed in from a
    * notification.
    */
   public static final double THRESHOLD = 0.30;
   private final ProtocolRepository viewerContext;
   /**
    * Created during field initialisation, before the constructor stores viewerContext. One
    * instance is kept so that unregisterListener removes the same object registerListener added.
    */
   private final EventListener eventListener = createEventListener();

   public ImageLoader(ProtocolRepository viewerContext) {
      this.viewerContext = viewerContext;
   }

   public static boolean isCompatible(final ImageSeries series) {
      // Checked only when assertions are enabled; otherwise any series is accepted.
      assert ImmutableSet.of(NameFormatter.MG, NameFormatter.XRAY)
         .contains(ModalityRegistry.forModality(series.getModality()));

      final CropMode status = series.getSeriesEvents().getStatus(series.getSeriesImageId());
      return isAcceptable(status);
   }

   /**
    * fromNotification forces the correction. Otherwise it needs both an unacceptable status and a
    * scale of at least THRESHOLD, so 0.30 applies and 0.25 does not. The return value is
    * needsUpdate, so a forced correction on an acceptable image still returns false.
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
      getViewerContext().addListener(StudyEvent.class, eventListener);
   }

   public void unregisterListener() {
      getViewerContext().removeListener(StudyEvent.class, eventListener);
   }

   public void applyCorrection(ImageSeries series) {
      SeriesSynchronizer.synchronize(series);
   }

   public double getScore(ImageSeries series) {
      return series.getImageScale(series.getSeriesImageId());
   }

   public CropMode getImageStatus(ImageSeries series) {
      return series.getSeriesEvents().getStatus(series.getSeriesImageId());
   }

   private EventListener createEventListener() {
      return new EventListener() {
         @Override
         public void eventReceived(EventObject event) {
            // The cast holds because the listener is registered only for StudyEvent. The event's
            // source string is taken as the study UID.
            StudyEvent seriesEvent = (StudyEvent) event;
            forwardStudy(ImageLoader.this, seriesEvent.getSourceString());
         }
      };
   }

   private void processStudy(String studyUid) {
      // Each successful acquire is paired with the release in the finally block, even if a
      // correction throws.
      SessionSeries study = getViewerContext().getSeriesSet().acquireSeries(studyUid);

      if (study == null) {
         return;
      }

      try {
         for (ImageSeries mg : MammographyViews.imagesWithView(study)) {
            // The change listener is added before the first correction attempt, so later changes
            // reach the image load callback.
            if (SeriesSynchronizer.needsSync(mg)) {
               mg.getChangeNotifier().addListener(createImageCallback(mg));
               applyIfNeeded(mg, false);
            }
         }
      } finally {
         study.release();
      }
   }

   private ImageEventDispatcherListener createImageCallback(final ImageSeries series) {
      return new ImageLoadListener(this, series);
   }

   private boolean needsUpdate(final ImageSeries series) {
      // True when the status is one of CropMode.DEFAULT_MODES.
      return !isAcceptable(getImageStatus(series));
   }

   private static boolean isAcceptable(CropMode status) {
      return !CropMode.DEFAULT_MODES.contains(status);
   }

   private ProtocolRepository getViewerContext() {
      return viewerContext;
   }

   /**
    * Refreshes all the viewers referencing the series.
    */
   private void refreshViewers(SessionSeries series) {
      // Only viewers whose series set contains this series' UID are refreshed.
      Set/*<Viewer>*/ viewers = getViewerContext().getViewers();
      for (Iterator it = viewers.iterator(); it.hasNext();) {
         final Viewer viewer = (Viewer) it.next();
         if (!viewer.getModel().containsSeries(series.getSeriesUid())) {
            continue;
         }

         viewer.getImageLayout().refreshSeriesViews();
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
   public static void forwardSeries(ImageLoader mgr, SessionSeries series) {
      mgr.refreshViewers(series);
   }
}

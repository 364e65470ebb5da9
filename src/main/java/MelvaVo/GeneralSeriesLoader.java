/*
 * Finds where a set of series is stored, prepares dataset inspectors for those series on worker
 * threads, and offers static helpers that group series by data source, pick a viewer frame for
 * loading and report load errors. An instance is used in a fixed order. First,
 * retrieveSeriesLocations or retrieveSeriesLocationsFrom is called once; it starts a
 * SeriesLocationFinder, and the finder's callback, or a cancel, sets seriesLocations under lock
 * and wakes any waiters. setEntries then blocks until locations exist, queues one SeriesLoadTask
 * per supported series, and waits at most ten seconds for them. Each task stores its inspectors in
 * inspectorsBySeries, keyed by series UID, where getEntriesFor and getEntriesForItem read them;
 * calling either of those before locations exist throws IllegalStateException.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;
import GuiUtilities.Event.EventQueueUtilities;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.WaveletSeriesHeaderClient;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GeneralSeriesLoader implements KvCollectionAccess {
    /**
     * Groups the series by the data source each one reports. retrieveSeriesLocationsFrom reads the
     * keys of the result as SeriesLocator and the values as Lists. Removing the null key drops any
     * group whose key is null, so callers only see groups with a real key.
     */
    public static Map groupBySeries(final Collection studies) {
        // Lists.newArrayList builds a new list for groupRelated, which takes a List; the removal
        // below works on the returned map, not on the caller's collection.
        final List relatedSeries = Lists.newArrayList(studies);
        final Map series = groupRelatedSeries(relatedSeries);
        series.remove(null);
        return series;
    }

    private static Map groupRelatedSeries(final List relatedSeries) {
        // The first transformer gives each SessionSeries its group key; the second builds a StudySeriesKey
        // from the series number and series UID.
        return CollectionUtilities.groupRelated(relatedSeries, new Transformer() {
            @Override
            public Object transform(final Object o) {
                return ((SessionSeries)o).getDataSource();
            }
        }, new Transformer() {
            @Override
            public Object transform(final Object o) {
                final SessionSeries instance = (SessionSeries)o;
                final String seriesUid = instance.getSeriesUid();
                // The key pairs the study UID with the series UID; onLocationsRetrieved later
                // keeps only the series UID part of it.
                return new StudySeriesKey(instance.getStudy().getStudyUid(), seriesUid);
            }
        });
    }

    /**
     * Only the first model decides the frame. Its accession number, patient ID and study instance
     * UID form the workflow item id, and every model is then loaded into that one frame. An empty
     * list, or a frame that cannot be resolved, returns without loading anything and leaves
     * loadedSeries unchanged.
     */
    public static void loadSeries(final ProtocolRepository eventBus, final LoadContext context, final List models, final List loadedSeries) {
        if (models.isEmpty()) {
            return;
        }
        final DataModel model = (DataModel) models.get(0);
        final UniversalWorkflowItemId id = toWorkflowItemId(model);
        final Viewer frame = resolveFrame(eventBus.getWorkflowRecord(), context, id);
        if (frame == null) {
            return;
        }
        Log.trace(" --> Loading using a frame chosen at the SeriesDataModels level.");
        loadWithFrame(frame, context, models, loadedSeries);
    }

    public static void loadWithFrame(final Viewer viewer, final LoadContext loadContext, final List models, final List loadedSeries) {
        // The default series filter runs first, and the format grouping is built from the filtered
        // group, so both the loader and the callback see the same reduced set of models.
        final List group = SeriesLocatorUtilities.filterSeries(models, SeriesLocatorUtilities.defaultSeriesFilter());
        final Map groupByFormat = SeriesLocatorUtilities.groupByFormat(group);
        SeriesLocatorUtilities.loadSeries(loadContext, group, new ViewerSeriesLoadCallback(viewer, loadContext, loadedSeries, groupByFormat));
    }

    public static UniversalWorkflowItemId toWorkflowItemId(final DataModel dataModel) {
        final DataModelSeriesHeader dataModelSeriesHeader = new DataModelSeriesHeader(dataModel);
        return new UniversalWorkflowItemId(dataModelSeriesHeader.getStudyAccessionNumber(), dataModelSeriesHeader.getPatientId(), dataModelSeriesHeader.getStudyInstanceUid());
    }

    /**
     * The record's current frame is reused when it matches the workflow item. Its load manager is
     * switched to the new context before the frame is returned, so the load runs under that
     * context. Otherwise the search is left to findFrame, which may return null; loadSeries checks
     * for that.
     */
    public static Viewer resolveFrame(final WorkflowRecord seriesSource, final LoadContext loadContext, final UniversalWorkflowItemId universalWorkflowItemId) {
        if (SeriesLocatorUtilities.hasMatchingFrame(seriesSource, SeriesLocatorUtilities.matcherFor(universalWorkflowItemId))) {
            final Viewer frame = seriesSource.getCurrentFrame();
            frame.getLoadManager().replaceLoadContext(loadContext);
            return frame;
        }
        return SeriesLocatorUtilities.findFrame(seriesSource, loadContext, universalWorkflowItemId);
    }

    /**
     * The map goes from each DataModel to its load result, and only Throwable values count as
     * failures. Each failure is logged with the locator's description and also reported on the
     * event bus through ErrorLogger with the locator's name. Both messages carry the study
     * instance UID. Any value that is not a Throwable is skipped.
     */
    public static void reportLoadErrors(final ProtocolRepository eventBus, final Map map) {
        for (final DataModel dataModel : (Set<DataModel>) map.keySet()) {
            final Object value = map.get(dataModel);
            if (value instanceof Throwable) {
                final Throwable t = (Throwable)value;
                final Object property = dataModel.getProperty(DicomAttribute.StudyInstanceUID);
                final SeriesLocator set = (SeriesLocator)dataModel.getProperty(SeriesLocator.DATA_SOURCE);
                Log.exception(MessageFormat.format("Could not find the series for the study: {0} with the series searcher: {1}", property, set.getDescription()), t);
                ErrorLogger.getInstance().reportMessage(eventBus, MessageFormat.format(Messages.localize("GeneralSeriesLoader.CouldNotLoadStudy.Error.Message"), property, set.getName()));
            }
        }
    }


  static final int THREADS_PER_EXECUTOR = 8;
  /**
   * Upper bound on how long setEntries waits on its latch. Tasks that take longer keep running in
   * the background, but setEntries returns without their results.
   */
  private static final long AWAIT_TIMEOUT_SECONDS = 10;

  private final ProtocolRepository connectionSource;

  /**
   * Guards seriesLocations, and is the monitor that waitForLocations waits on and
   * onLocationsRetrieved notifies.
   */
  private final Object lock = new Object();
  /**
   * Written by SeriesLoadTask threads and read by the caller's thread, hence the synchronized
   * wrapper; each series UID maps to the Collection of that series' inspectors.
   */
  private final Map inspectorsBySeries = Collections.synchronizedMap(new HashMap());
  /**
   * Stays null until location retrieval finishes or is cancelled. Any non-null value, even an
   * empty map, means retrieval is over; this is what both the once-only check and the
   * must-call-first checks test.
   */
  private Map seriesLocations = null; // seriesUid -> SeriesLocation

  public GeneralSeriesLoader(ProtocolRepository eventBus) {
    this.connectionSource = eventBus;
  }

  /**
   * There are three outcomes. A series with no location gives a warning and an empty list. A
   * series with a location but no stored inspectors also gives an empty list; this happens when
   * its task has not finished or setEntries timed out. Otherwise the stored collection itself is
   * returned.
   */
  @Override
  public Collection getEntriesFor(SessionSeries series) {
    if (seriesLocations == null) {
      throw new IllegalStateException("retrieveSeriesLocations() and "
          + "prefetch() must be called before getInspectors()");
    }

    if (getLocation(series) == null) {
      DebugManager.getDefault().printWarning("DatasetInspectorManager has no series locations for "
          + describeSeries(series) + ".  Cannot return any inspectors for it");
      return Collections.EMPTY_LIST;
    }

    if (inspectorsBySeries.containsKey(series.getSeriesUid())) {
      return (Collection) inspectorsBySeries.get(series.getSeriesUid());
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Inspectors only come from setEntries, so adding a single series is refused.
   */
  @Override
  public void addEntry(SessionSeries series) {
    throw new UnsupportedOperationException();
  }

  /**
   * Scans every stored inspector and keeps those whose header carries the study's instance UID.
   * The result therefore spans all series of that study loaded so far. A null study yields an
   * empty list rather than a failure.
   */
  @Override
  public Collection getEntriesForItem(SessionStudy study) {
    if (seriesLocations == null) {
      throw new IllegalStateException("retrieveSeriesLocations() and "
          + "prefetch() must be called before getInspectorContext()");
    }

    if (study == null) {
      return Collections.EMPTY_LIST;
    }

    List inspectorContext = new ArrayList();
    for (Iterator iterator = inspectorsBySeries.values().iterator(); iterator.hasNext(); ) {
      Collection inspectors = (Collection) iterator.next();
      for (Iterator inspectorIterator = inspectors.iterator(); inspectorIterator.hasNext(); ) {
        ViewContext inspector = (ViewContext) inspectorIterator.next();
        if (study.getStudyUid().equals(inspector.getHeader().getStudyInstanceUid())) {
          inspectorContext.add(inspector);
        }
      }
    }
    return inspectorContext;
  }

  /**
   * Locally stored series are read from local DICOM objects first, and any exception there falls
   * back to the remote source. Whatever collection comes back, even an empty one, is stored under
   * the series UID and replaces any earlier entry for it.
   */
  private void loadInspectors(SessionSeries series, SeriesLocation seriesLocation) {
    Collection inspectors;
    if (MammographyUtil.isStoredLocally(series)) {
      try {
        inspectors = loadLocalInspectors(series);
      } catch (Exception e) {
        String message = "There was an expection: " +
            e.toString() +
            " while retrieving " +
            "Dataset Inspectors using the local source for series: " +
            series.getSeriesUid() + ", remote source will be used instead.";
        DebugManager.getDefault().printTrace(message);
        inspectors = loadRemoteInspectors(series, seriesLocation);
      }
    } else {
      inspectors = loadRemoteInspectors(series, seriesLocation);
    }
    inspectorsBySeries.put(series.getSeriesUid(), inspectors);
  }

  /**
   * Blocks until locations are known, then gives a task only to the series that pass
   * filterSupported; with none, it returns at once without waiting. Each task goes to the executor
   * the registry picks for its series and location, and one shared latch counts the finished
   * tasks.
   */
  @Override
  public void setEntries(List allSeries) {
    waitForLocations();
    long startTime = System.currentTimeMillis();

    List seriesWithLocation = filterSupported(allSeries);
    int seriesCount = seriesWithLocation.size();
    if (seriesCount == 0) return; // nothing to attempt

    // Counts down once per task, whether the task loads, throws or skips because of cancellation,
    // so the wait ends as soon as every task is done.
    CountDownLatch latch = new CountDownLatch(seriesCount);
    AtomicBoolean cancelled = new AtomicBoolean(false);
    ExecutorRegistry registry = new ExecutorRegistry();
    for (Iterator iterator = seriesWithLocation.iterator(); iterator.hasNext();) {
      SessionSeries series = (SessionSeries) iterator.next();
      SeriesLocation seriesLocation = getLocation(series);
      BoundedExecutor executor = registry.getExecutor(series, seriesLocation);
      executor.execute(new SeriesLoadTask(this, cancelled, series, seriesLocation, latch));
    }

    // we must block here
    try {
      // Waits at most AWAIT_TIMEOUT_SECONDS; false means some tasks were still outstanding when
      // the time ran out.
      boolean success = latch.await(AWAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
      // The latch count is the number of unfinished tasks. For example, 5 series with 2 still
      // outstanding at timeout report 3 loaded.
      long seriesLoaded = seriesCount - latch.getCount();
      long elapsed = System.currentTimeMillis() - startTime;
      if (success) {
        String message = ">> Successfully prepared dataset"
            + " inspectors for " + seriesCount + " series in "
            + elapsed + " ms";
        DebugManager.getDefault().printTrace(message);
      } else {
        String message = "Timed out preparing dataset inspectors.  "
            + "Retrieved " + seriesLoaded + " out of " + seriesCount
            + " series after " + elapsed + " ms.  "
            + "Sequence protocol matching will proceed with this information only.";
        DebugManager.getDefault().printWarning(message);
      }
    } catch (InterruptedException e) {
      // Only tasks that have not started yet see the flag and skip loading; a task already inside
      // loadInspectors runs to its end.
      cancelled.set(true); // tell our worker threads to stop
    }
  }

  /** Returns the subset of series that are supported by this manager and have a known location. */
  private List filterSupported(List allSeries) {
    // Keeps only series of a single-image modality that have a location, which is also what
    // loadRemoteInspectors requires. Its IllegalArgumentException is therefore not reached for
    // series queued by setEntries.
    List seriesWithLocation = new ArrayList();
    for (Iterator iterator = allSeries.iterator(); iterator.hasNext();) {
      SessionSeries series = (SessionSeries) iterator.next();
      if (MammographyUtil.isSingleImageModality(series.getModality())) {
        SeriesLocation seriesLocation = getLocation(series);
        if (seriesLocation != null) {
          seriesWithLocation.add(series);
        }
      }
    }
    return seriesWithLocation;
  }

  /** To be run within BoundedExecutors.*/
  static class SeriesLoadTask implements Runnable {
    public final GeneralSeriesLoader loader;
    public final AtomicBoolean cancelled;
    public final SessionSeries series;
    public final SeriesLocation location;
    public final CountDownLatch latch;
    public SeriesLoadTask(GeneralSeriesLoader loader, AtomicBoolean cancelled,
        SessionSeries series, SeriesLocation location, CountDownLatch latch) {
      this.loader = loader;
      this.cancelled = cancelled;
      this.series = series;
      this.location = location;
      this.latch = latch;
    }
    /**
     * The cancel check comes before loading. The countdown sits in finally, so an exception from
     * loadInspectors still releases the latch instead of holding setEntries until the timeout.
     */
    @Override
    public void run() {
      try {
        if (cancelled.get()) return;
        loader.loadInspectors(series, location);
      } finally {
        latch.countDown();
      }
    }
  }

  /*
   * ==================================================================
   * Retrieves Inspectors Locally
   * ==================================================================
   */

  private Collection loadLocalInspectors(SessionSeries series) {
    // This path logs the series with its UID included; the remote paths log it without the UID.
    List loadedLocalInspectors = MammographyUtil.getSeriesInspectors(series);
    DebugManager.getDefault().printTrace(
        "Retrieved " + loadedLocalInspectors.size() + " dataset inspectors"
            + " from local DICOM objects for series "
            + describeSeriesDetailed(series, true));
    return loadedLocalInspectors;
  }

  /*
   * ==================================================================
   * Retrieves Inspectors from PACS via various Client
   * ==================================================================
   */

  private Collection loadRemoteInspectors(SessionSeries series, SeriesLocation seriesLocation) {
    if (!MammographyUtil.isSingleImageModality(series.getModality())) {
      throw new IllegalArgumentException("Series is not dataset inspector compatible");
    }

    DebugManager.getDefault().printDebug("DatasetInspectorManager retrieving inspectors "
        + seriesLocation + " for series " + describeSeries(series));

    // A PACS location is read through the wavelet series-header client; any other kind of location
    // is read through DICOM object suppliers.
    return seriesLocation instanceof PacsSeriesLocation
        ? loadFromWavelet(series, (PacsSeriesLocation) seriesLocation)
        : loadFromDicomHeaders(series, seriesLocation);
  }

  /**
   * Any exception while getting the suppliers or building the inspectors is logged as a warning
   * and yields an empty list, so one unreadable location does not fail the whole load.
   */
  private Collection loadFromDicomHeaders(SessionSeries series, SeriesLocation seriesLocation) {
    try {
      List inspectors = MammographyUtil.createInspectorsFromSuppliers(
          ImageLoader.getSuppliersForLocation(
              connectionSource, seriesLocation, null,
              DicomObjectSupplierListProducerFactory.create()));
      DebugManager.getDefault().printTrace("Retrieved " + inspectors.size() + " dataset inspectors"
          + " through DicomHeaderLoader " + seriesLocation
          + " for series " + describeSeries(series));
      return inspectors;
    } catch (Exception e) {
      DebugManager.getDefault().printWarning("Could not read dataset inspectors "
          + seriesLocation + " for series " + describeSeries(series) + ": " + e.getMessage());
    }
    return Collections.EMPTY_LIST;
  }

  private Collection loadFromWavelet(SessionSeries series, PacsSeriesLocation seriesLocation) {
    // Connection parameters are looked up on the event bus by the location's host.
    WaveletConnectionParameters parameters = connectionSource.getConnectionParameters(
        seriesLocation.getHost());
    // Only J2cProtocolException is caught here; any other exception passes up to the calling task,
    // whose finally still counts down the latch. The third argument of getSeriesHeader is a
    // timeout of 10000 ms for the request.
    try {
      SeriesHeader seriesHeader = WaveletSeriesHeaderClient.getSeriesHeader(
          parameters, seriesLocation.getSeriesUid(), 10000); // ms
      if (seriesHeader == null) {
        String message = "Proceeding without a DatasetInspector as no "
            + "series header was returned from server. "  + seriesLocation
            + " from " + parameters + " for series " + describeSeries(series);
        DebugManager.getDefault().printWarning(message);
        // NOTE we still carry on here with empty inspector list
        return Collections.EMPTY_LIST;
      }
      // create applicable DatasetInspector's based on the results
      // constructed from the remote wavelet seriesHeader
      List inspectors = MammographyUtil.createInspectors(seriesHeader);
      DebugManager.getDefault().printTrace("Retrieved " + inspectors.size() + " dataset inspectors"
          + " through WaveletSeriesHeaderClient " + seriesLocation
          + " for series " + describeSeries(series));
      return inspectors;
    } catch (J2cProtocolException e) {
      String message = "Proceeding without a DatasetInspector "
          + seriesLocation + " from " + parameters + " for series " + describeSeries(series);
      DebugManager.getDefault().printException(message, e);
    }
    // NOTE we still carry on here with empty inspector list
    return Collections.EMPTY_LIST;
  }

  /*
   * ==================================================================
   * Series Location Retrieval
   * ==================================================================
   */

  public Cancellable retrieveSeriesLocations(List imageSets) {
    EventQueueUtilities.ensureEventDispatcherThread();
    synchronized (lock) {
      // Only a finished retrieval blocks a second call. The check runs under lock because
      // onLocationsRetrieved writes the field under that same lock.
      if (seriesLocations != null) {
        throw new IllegalStateException("DatasetInspectorManager can only retrieve series "
            + "locations once");
      }
    }

    // for debugging/logging only, keep track of dicom series not to be retrieved
    List loggedDicomSeries = Lists.newArrayList();
    // keep list of image sets in their original order
    List filteredImageSets = Lists.newArrayList();
    for (Iterator iter = imageSets.iterator(); iter.hasNext();) {
      DataModel model = (DataModel) iter.next();
      SeriesLocator imageSet = (SeriesLocator) model.getProperty(SeriesLocator.DATA_SOURCE);
      // This is an identity comparison: an image set is skipped only when its data source info is
      // the very dicomCategory object.
      if (imageSet.getDataSourceInfo() == DicomQueryUtilities.dicomCategory) {
        // series from DICOM-type sources are excluded
        loggedDicomSeries.add((String) model.getProperty(DicomAttribute.SeriesInstanceUID));
        continue;
      }
      filteredImageSets.add(model);
    }

    // do not request any information for DICOM image sources!
    if (!loggedDicomSeries.isEmpty()) {
      DebugManager.getDefault().printDebug("DatasetInspectorManager will not retrieve inspectors"
          + " from DICOM sources for the following series: " + loggedDicomSeries);
    }

    // retrieve the series locations
    SeriesLocationFinder locationFinder =
        new SeriesLocationFinder(filteredImageSets, createLocationCallback());
    locationFinder.start();

    // The returned handle stops the finder. If no locations have arrived yet, it also completes
    // retrieval with an empty map, so setEntries does not wait forever.
    return cancellableFor(locationFinder);
  }

  /**
   * Works like retrieveSeriesLocations, but starts from SessionSeries grouped by data source. The
   * finder gets a map from each non-DICOM locator to its series keys instead of a list of models,
   * and the DICOM log lists series keys rather than UIDs.
   */
  public Cancellable retrieveSeriesLocationsFrom(Collection series) {
    EventQueueUtilities.ensureEventDispatcherThread();
    synchronized (lock) {
      if (seriesLocations != null) {
        throw new IllegalStateException("DatasetInspectorManager can only retrieve series "
            + "locations once");
      }
    }

    // build locator input from image sets
    Map groupedSeries = groupBySeries(series);

    // filter out any image sets that we shouldn't be retrieving inspectors from
    Map filteredSeries = Maps.newHashMap();
    List loggedDicomSeries = Lists.newArrayList();
    for (Iterator iterator = groupedSeries.keySet().iterator(); iterator.hasNext();) {
      SeriesLocator imageSet = (SeriesLocator) iterator.next();
      List seriesKeys = (List) groupedSeries.get(imageSet);

      if (imageSet.getDataSourceInfo() == DicomQueryUtilities.dicomCategory) {
        // series from DICOM-type sources are excluded
        loggedDicomSeries.addAll(seriesKeys);
        continue;
      }

      filteredSeries.put(imageSet, seriesKeys);
    }

    if (!loggedDicomSeries.isEmpty()) {
      DebugManager.getDefault().printDebug("DatasetInspectorManager will not retrieve inspectors"
          + " from DICOM sources for the following series: " + loggedDicomSeries);
    }

    // retrieve the series locations
    SeriesLocationFinder locationFinder =
        new SeriesLocationFinder(filteredSeries, createLocationCallback());
    locationFinder.start();

    return cancellableFor(locationFinder);
  }

  private Cancellable cancellableFor(final SeriesLocationFinder locationFinder) {
    return new Cancellable() {
      @Override
      public void cancel() {
        // The finder is cancelled before the lock is taken. If its callback has already delivered
        // locations, the null check below keeps them rather than overwriting them with an empty
        // map.
        locationFinder.cancel();
        synchronized (lock) {
          if (seriesLocations == null) { // wake up anyone waiting for locations
            onLocationsRetrieved(Collections.EMPTY_MAP);
          }
        }
      }
    };
  }

  private ResultCallback createLocationCallback() {
    return new ResultCallback() {
      @Override
      public Cancellable onResults(Map locations) {
        onLocationsRetrieved(locations);
        return Cancellable.NULL_INSTANCE;
      }
    };
  }

  /**
   * Loops because wait can return without a notify. On interrupt it restores the thread's
   * interrupt flag and returns, even when locations are still null.
   */
  private void waitForLocations() {
    synchronized (lock) {
      while (seriesLocations == null) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /**
   * Each value is either a SeriesLocation or an ExecutionException. Failures are logged and left
   * out, so those series later have no location and filterSupported skips them. Only the series
   * UID is kept from each key, so a later key with the same series UID replaces the earlier one.
   */
  private void onLocationsRetrieved(Map newSeriesLocations) {
    synchronized (lock) {
      Map finalLocations = new HashMap();
      for (Iterator iterator = newSeriesLocations.keySet().iterator(); iterator.hasNext();) {
        StudySeriesKey seriesKey = (StudySeriesKey) iterator.next();
        Object locationResult = newSeriesLocations.get(seriesKey);
        if (locationResult instanceof ExecutionException) {
          DebugManager.getDefault().printWarning("Could not obtain a series location for "
              + seriesKey.getSeriesInstanceUid() + ": "
              + ((ExecutionException) locationResult).getMessage());
        } else {
          SeriesLocation seriesLocation = (SeriesLocation) locationResult;
          finalLocations.put(seriesKey.getSeriesInstanceUid(), seriesLocation);
        }
      }
      seriesLocations = CollectionUtilities.finalMap(finalLocations);
      // Wakes every thread blocked in waitForLocations once the field is set.
      lock.notifyAll();
    }
  }

  /**
   * Expects seriesLocations to be set already; every caller either checks it or waits for it
   * first.
   */
  private SeriesLocation getLocation(SessionSeries series) {
    return (SeriesLocation) seriesLocations.get(series.getSeriesUid());
  }

  private static String describeSeries(SessionSeries series) {
    return describeSeriesDetailed(series, false);
  }

  /**
   * For example, modality MG, description LCC, UID 1.2.3 and accession 42 give "MG LCC 1.2.3 (Acc.
   * 42)", or "MG LCC (Acc. 42)" without the UID.
   */
  private static String describeSeriesDetailed(SessionSeries series, boolean includeUid) {
    return series.getModality() + " " + series.getDescription()
        + (includeUid ? " " + series.getSeriesUid() : "")
        + " (Acc. " + series.getStudy().getAccessionNumber() + ")";
  }
}

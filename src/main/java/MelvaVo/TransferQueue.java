/*
 * Abstract base for loading one image series: it holds the series header, a map from images to
 * datasets, readers cached by dataset index, a load request queue and a log prefixed with the
 * series identity. setSeries or setSeriesWithMatcher must run first, since most lookups go through
 * the header or the map and getSeriesUid throws until then. Subclasses create readers and do the
 * loading; openReader screens a dataset's photometric interpretation before calling createReader,
 * and initialize starts the queue and then calls onDatasetLoaded for each dataset.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DatasetImageComparator;
import com.syrobex.lib.imaging.series.ElementMatcher;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.series.SeriesToDatasetMap;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.LogDebugInfo;
import com.syrobex.lib.waveletclient.PrefixLog;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TransferQueue {

  public static final double ZERO = 0.0;


  /**
   * Starts with an empty prefix; assignSeries replaces it with one built from the series UID and
   * accession number.
   */
  private PrefixLog log = new PrefixLog(DebugManager.getDefault(), "");

  private SeriesHeader seriesHeader        = null;
  private SeriesToDatasetMap datasetMap    = null;

  /**
   * Readers keyed by Integer dataset index; only the synchronized methods below touch it.
   */
  private final Map readers                = new HashMap();

  /**
   * Volatile so isInitialized sees the flag without locking.
   */
  private volatile boolean initialized     = false;
  
  private final SeriesLoadRequestQueue pendingTasks = new SeriesLoadRequestQueue();
  

  public void setLogPrefix(String prefix) {
    log = new PrefixLog(DebugManager.getDefault(), prefix);  
  }

  public PrefixLog getLog() {
    return log;
  }

  
  public String getSeriesUid() {
    if (seriesHeader != null) {
      return seriesHeader.getSeriesInstanceUid();
    }
    else {
      throw new IllegalStateException("getSeriesUid() called before setSeriesHeader()");
    }
  }


  public SeriesHeader getSeriesHeader() {
    return seriesHeader;
  }
  
  public int getNumberOfDatasets() {
    return datasetMap.getNumberOfDatasets();
  }
  
  public int getNumberOfDatasetImages(int index) {
    return datasetMap.getNumberOfDatasetImages(index);
  }

  public abstract ImageSeries createReader(DirectoryLock session, int priorityIndexForSeries);

  /**
   * If the dataset's images have an unsupported photometric interpretation, returns a
   * SeriesPresentation carrying the localized error for the offending value instead of a reader;
   * otherwise defers to createReader.
   */
  public final ImageSeries openReader(DirectoryLock session, int priorityIndexForSeries) {
    String invalidPhotometricInterpretation = SeriesHeaderUtils.validPhotometricInterpretation(seriesHeader, getImageIdList(getDatasetId(priorityIndexForSeries)));
    if(invalidPhotometricInterpretation != null){
      String message = MessageFormat.format(Messages.localize("SeriesReader.UnsupportedPhotometricInterpretation.ErrorDataset.Message"), invalidPhotometricInterpretation);
      return new SeriesPresentation(seriesHeader, message);
    }
    else {
      return createReader(session, priorityIndexForSeries);
    }
  }

  /**
   * Null when no reader has been stored for the image's dataset.
   */
  public synchronized ImageSeries getReaderForImage(ImageId imageId) {
    return getReader(getDatasetIndex(imageId));
  }

  public synchronized ImageSeries getReader(int priorityIndex) {
    return (ImageSeries) readers.get(new Integer(priorityIndex));
  }

  /**
   * Keyed by the reader's own series index, replacing any reader already stored for that index.
   */
  public synchronized void putReader(ImageSeries reader) {
    readers.put(new Integer(reader.getSeriesIndex()), reader);
  }


  /**
   * Unlike setSeries, also sets the queue's comparator from the header.
   */
  public void setSeriesWithMatcher(SeriesHeader header, ElementMatcher imageMatcher) {
    assignSeries(header, new SeriesToDatasetMap(header, imageMatcher));
    pendingTasks.setComparator(new DatasetImageComparator(header));
  }
  
  public void setSeries(SeriesHeader header) {
    assignSeries(header, SeriesToDatasetMap.createHeaderLockedSeriesToDatasetMap(header));
  }

  private void assignSeries(SeriesHeader header, SeriesToDatasetMap map) {
    this.seriesHeader = header;
    this.datasetMap = map;
    setLogPrefix(new LogDebugInfo(seriesHeader.getSeriesInstanceUid(), seriesHeader.getStudyAccessionNumber()).getPrefix());
  }


  /**
   * Builds a key from the series UID and the given index, so it throws IllegalStateException
   * before a series is set.
   */
  public DatasetKey getDatasetId(int datasetIndex) {
    return new DatasetKey(getSeriesUid(), datasetIndex);
  }  

  /**
   * Throws IllegalArgumentException rather than returning null when the header has no such image.
   */
  public ImageId findImage(String imageUid, int frameNumber) {
    ImageId image = seriesHeader.findImageId(imageUid, frameNumber);
    if (image == null) {
      throw new IllegalArgumentException("Image UID " + imageUid + " is not part of series " + getSeriesUid());
    }
    return image;
  }  

  /**
   * Passes frame number -1 through to the header and returns false, instead of throwing, when the
   * image is absent.
   */
  public boolean containsImage(String imageUid) {
    return (seriesHeader.findImageId(imageUid, -1) != null);
  }

  
  public int getDatasetIndex(ImageId imageId) {
    return datasetMap.mapImageIdToDatasetIndex(imageId);
  }


  /**
   * Throws IllegalArgumentException through findImage when the UID is not in the series.
   */
  public int getDatasetIndexByUid(String imageUid) {
    return getDatasetIndex(findImage(imageUid, -1));
  }  
  
  public void addImage(ImageId imageId) {
    datasetMap.addImage(imageId);
  }

  /**
   * Raw collection; every element must be an ImageId or the cast throws ClassCastException.
   */
  public void addImages(Collection imageIds) {
    for (ImageId imageId : (Collection<ImageId>) imageIds) {
      addImage(imageId);
    }
  }

  public void removeImage(ImageId imageId) {
    datasetMap.removeImage(imageId);
  }

  public List getImageIdsForDataset(int seriesIndex) {
    return getImageIdList(getDatasetId(seriesIndex));
  }

  public List getImageIdList(DatasetKey dataset) {
    return datasetMap.getImageIdList(dataset.getFrameIndex());
  }

  public ImageId getAnyImage(int datasetIndex) {
    return datasetMap.getAnyImageId(datasetIndex);
  }


  /**
   * Hook called by initialize once per dataset index; does nothing by default.
   */
  public void onDatasetLoaded(int index) {
  }


  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Starts the task queue once and then notifies each dataset in turn.
   */
  public final void initialize() {
    if (initialized) {
      return;
    }
    getTaskQueue().start();
    initialized = true;
    for (int i = 0; i < getNumberOfDatasets(); i++) {
      onDatasetLoaded(i);
    }
  }

  public SeriesLoadRequestQueue getTaskQueue() {
    return pendingTasks;
  }


  public abstract boolean isComplete();

  public abstract boolean supportsPartialLoad();

  public double getLoadProgress() {
    return ZERO;
  }
  
  public abstract void setLoadProgress(double progress);

  /**
   * Shows every image by default; a filtering reader hides incomplete images below its threshold.
   */
  public boolean isFiltered() {
    return false;
  }

  /**
   * Zero unless a subclass overrides this, matching isFiltered returning false.
   */
  public double getFilterThreshold() {
    return ZERO;
  }

  
  public abstract boolean loadDataset(Object openTask, Set inbox, SeriesPriorityState priority, boolean autoPlay);
  
  public abstract void release();
  
  public abstract void reload();

  
  public abstract void prefetchImage(ImageId imageId);

  public abstract void unloadImage(ImageId imageId);


  public void logDebug(String message) {
    log.debug(message);
  }

  public void logTrace(String message) {
    log.trace(message);
  }
  
  public void logErrorMessage(String message) {
    logError(message, null);
  }
  
  public void logError(String message, Throwable e) {
    log.error(message, e);
  }


  /**
   * Checks the header itself so it still works before a series is assigned, when getSeriesUid
   * would throw.
   */
  @Override
  public String toString() {
    return getClass().getName() + " - " + ((seriesHeader != null) ? getSeriesUid() : "<Uninitialized>");
  }


}

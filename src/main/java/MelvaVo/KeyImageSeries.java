/*
 * An image series whose images are snapshots added at run time, kept in a map keyed by ImageId.
 * Images arrive through addImage, copyImagesFrom or addImages, and all of them go through
 * storeImage. storeImage records the snapshot and registers its id with the image source. When the
 * snapshot refers back to a source series, it also installs that series' image grid relocated to
 * the new id. Pixel data, window levels and overlays are looked up in the referenced series, or in
 * ViewerSettingsSingleton once the series is loaded. Most methods that read or change the map
 * synchronize on the instance.
 */
package MelvaVo;

import StringUtilities.StringPad;

import UserXml.XmlUser;

import com.garberex.dicom.DicomException;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageGridUtils;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyImageSeries extends ImageSeries {
  /**
   * This is null when the series is built from a TransferQueue. In that case ids come from the
   * series header by frame number, and the setPresentation methods only log an error.
   */
  private final SeriesRef keyImageHeader;
  private final Map imagesById = new HashMap();
  private final CancellationCheck snapshotListener;

  public boolean isReconstructed() {
    return true;
  }

  public KeyImageSeries(TransferQueue reader, CancellationCheck snapshotListener) {
    super(0, reader, NoCalibration.getInstance());
    this.keyImageHeader = null;
    this.snapshotListener = snapshotListener;
  }

  public KeyImageSeries(SingleFrameSeries singleFrameSeries,
                        CancellationCheck snapshotListener) {
    super(0, singleFrameSeries, NoCalibration.getInstance());
    keyImageHeader = singleFrameSeries.getSeries();
    this.snapshotListener = snapshotListener;
  }

  public synchronized void addImage(ImageSnapshot imageDataset) {
    // The next frame number equals the current image count. With three images stored, the new
    // image takes getImageId(3) from the header unless a SeriesRef header assigns the id itself.
    int frameNumber = getImageCount();
    ImageId id;

    if (keyImageHeader != null) {
      id = keyImageHeader.addKeyImage(imageDataset);
    } else {
      id = getSeriesHeader().getImageId(frameNumber);
    }

    storeImage(id, imageDataset);
  }

  private synchronized void storeImage(ImageId id, ImageSnapshot imageDataset) {
    imagesById.put(id, imageDataset);
    getImageSource().addImage(id);
    ImageGrid grid = createImageGrid(imageDataset, id);
    if (grid != null) {
      getSeriesData().setImageGrid(grid);
    }
    // While the listener reports cancelled, the snapshot's own dataset source is given this
    // series' load progress.
    if (snapshotListener.isCancelled())
      imageDataset.getDataset().getImageSource().setLoadProgress(getImageSource().getLoadProgress());
  }

  //: closed once the load that builds it is cancelled
  public boolean isClosed() {
    return snapshotListener.isCancelled();
  }

  /**
   * Returns null for an unknown id. replaceImage and removeImage then fail with
   * NullPointerException when they call close on it.
   */
  public synchronized ImageSnapshot getImage(ImageId id) {
    return (ImageSnapshot)imagesById.get(id);
  }

  public synchronized void replaceImage(ImageId id, ImageSnapshot imageDataset) {
    // The old snapshot is closed before it is overwritten. The image source is left alone, and the
    // change notifier is told about the id afterwards.
    getImage(id).close();
    imagesById.put(id, imageDataset);
    ImageGrid grid = createImageGrid(imageDataset, id);
    if (grid != null) {
      getSeriesData().setImageGrid(grid);
    }
    getChangeNotifier().notifyImage(id);
  }

  public synchronized void removeImage(ImageId id) {
    // The id is removed from the image source and the map unconditionally, but from the dataset
    // indexer only if the indexer holds it.
    getImage(id).close();
    getImageSource().removeImage(id);
    ImageIndexer indexer = getSeriesData().getDataset();
    if (indexer.containsImage(id)) {
      indexer.removeImage(id);
    }
    imagesById.remove(id);
  }

  public synchronized void removeAllImages() {
    // The keys are copied first because removeImage changes the map during the loop, which would
    // otherwise break the iteration.
    for (Iterator iterator = new ArrayList(imagesById.keySet()).iterator(); iterator.hasNext();) {
      ImageId id = (ImageId)iterator.next();
      removeImage(id);
    }
    assert imagesById.isEmpty();
  }

  public synchronized ImageDataSource createSeriesData() {
    return new ImageGridSeries(new DatasetImageSorter(getSeriesHeader()));
  }
  public void refreshImages() {
    getSeriesData().close();
  }

  private ImageGrid createImageGrid(ImageSnapshot imageDataset, ImageId targetImageId) {
    SessionSeries referencedSeries = imageDataset.getReferencedSeries();

    // A snapshot with no referenced series gives no grid, so callers keep the current grid.
    if (referencedSeries == null) {
      return null;
    }


    ImageGrid imageGrid = SeriesHeaderUtils.getImageGrid(referencedSeries.getSeriesHeader(), imageDataset.getImageId());
    ImageId repositoryImageId = targetImageId;
    // The source image's grid is copied with the key-image id in place of the referenced image's
    // id.
    ImageGrid imageGridRelocated = ImageGridUtils.copyWithNewImageId(imageGrid, repositoryImageId);

    return imageGridRelocated;
  }

  public void load() {
    // Stored snapshots are closed and dropped before the superclass reloads, so each load starts
    // empty.
    removeAllImages();
    super.load();
  }

  public int getNumberOfKeyImages() {
    SeriesHeader seriesHeader = getSeriesHeader();
    // The count comes from the series header, not from the map, so it can differ from
    // getImageCount.
    int numberOfImages = seriesHeader.getElementValueInt(428, 1);
    return numberOfImages;
  }

  public static KeyImageSeries createKeyImageSeries(XmlUser systemUser) {
    SeriesRef seriesHeader = new SeriesRef(systemUser, SeriesType.IMS_KEY_IMAGE, "Key Images", 1);
    SingleFrameSeries series = new SingleFrameSeries(seriesHeader);

    // Opens a reader at index 0 with no listener and expects that reader to be a KeyImageSeries.
    return (KeyImageSeries)series.openReader(null, 0);
  }

  public static KeyImageSeries createKeyImageSeriesWith(XmlUser xmlUser, SeriesType seriesType, String seriesDescription, int numberOfKeyImages) {
    SeriesRef seriesHeader = new SeriesRef(xmlUser, seriesType, seriesDescription,
        numberOfKeyImages);
    SingleFrameSeries series = new SingleFrameSeries(seriesHeader);

    return (KeyImageSeries)series.openReader(null, 0);
  }

  public static KeyImageSeries copyKeyImageSeries(ProtocolRepository bus, SeriesType imsSeriesType, KeyImageSeries source) {
    // The copy takes its description and key-image count from the source header.
    KeyImageSeries copy = createKeyImageSeriesWith(
      bus.getUser(),
      imsSeriesType,
      (String)source.getSeriesHeader().getElementValue(1404),
      source.getNumberOfKeyImages()
    );
    copy.copyImagesFrom(source);

    return copy;
  }

  public synchronized void copyImagesFrom(KeyImageSeries source) {
    for (Iterator keys = source.getImageIds().iterator(); keys.hasNext();) {
      ImageId key = (ImageId)keys.next();
      ImageSnapshot image = source.getImage(key);
      // Each source snapshot is wrapped in a new ImageSnapshot and passed through addImage, so the
      // copy's own header assigns the ids.
      this.addImage(new ImageSnapshot(image));
    }
  }

  public synchronized int getImageCount() {
    return imagesById.size();
  }

  public synchronized String getStudyInstanceUid() {
    // An empty series gives null. Otherwise the study is read from the series that the series
    // image id resolves to.
    return isEmpty() ? null : resolveSeries(getSeriesImageId()).getSeriesHeader().getStudyInstanceUid();
  }

  public synchronized String getStudyAccessionNumber() {
    return isEmpty() ? null : resolveSeries(getSeriesImageId()).getSeriesHeader().getStudyAccessionNumber();
  }

  public synchronized String getPatientId() {
    return isEmpty() ? null : resolveSeries(getSeriesImageId()).getSeriesHeader().getPatientId();
  }

  public synchronized ImageSeries resolveSeries(ImageId id) {
    // Once loaded, every id resolves to the singleton viewer settings; before that, each id
    // resolves to its snapshot's dataset.
    if (isLoaded()) {
      return ViewerSettingsSingleton.getInstance();
    } else {
      return getImage(id).getDataset();
    }
  }

  public synchronized ImageId resolveImageId(ImageId id) {
    if (isLoaded()) {
      return ViewerSettingsSingleton.getInstance().getSeriesImageId();
    } else {
      return getImage(id).getImageId();
    }
  }

  public void setPresentationDescription(String description) {
    if (keyImageHeader != null) {
      keyImageHeader.setSeriesDescription(description);
    } else {
      Log.error("Attempt to set presentation description without KeyImageEditorSeriesHeader");
    }
  }

  public void setPresentationSeriesNumber(int seriesNumber) {
    if (keyImageHeader != null) {
      keyImageHeader.setSeriesNumber(seriesNumber);
    } else {
      Log.error("Attempt to set presentation series number without KeyImageEditorSeriesHeader");
    }
  }

  public boolean isViewed() {
    return true;
  }

  public ImageParameters getImageParameters(ImageId id) {
    // The resolved parameters are paired with the key-image id rather than the referenced image's
    // id.
    ImageParameters parameters = resolveSeries(id).getImageParameters(resolveImageId(id));
    return new ReplacedImageParameters(id, parameters);
  }

  public CachedImage getImageData(ImageId id) {
    return resolveSeries(id).getImageData(resolveImageId(id));
  }

  public void dump(PrintStream pstream, int indent) {
    String padding = StringPad.getIndentSpaces(indent);
    pstream.println(padding + this);
  }

  public WindowLevel getWindowLevel(ImageId id) {
    // The window level is taken from the snapshot's own display parameters, unlike getWindowLevels
    // and getDefaultWindowLevel, which ask the referenced series.
    return getImage(id).getDisplayParameters().getWindowLevel();
  }

  public WindowLevelPreset[] getWindowLevels(ImageId id) {
    return resolveSeries(id).getWindowLevels(resolveImageId(id));
  }

  public WindowLevel getDefaultWindowLevel(ImageId id) {
    return resolveSeries(id).getDefaultWindowLevel(resolveImageId(id));
  }

  public void addImages(SeriesHeader header, Collection imageIds) {
    for (Iterator iterator = imageIds.iterator(); iterator.hasNext();) {
      ImageId imageId = (ImageId)iterator.next();
      try {
        // Ids already in the map are logged and skipped. A DicomException on one id is logged, and
        // the remaining ids are still processed.
        if (!imagesById.containsKey(imageId)) {
          storeImage(imageId, ((KeyImageSeriesReader)getImageSource()).getImage(imageId));
        } else {
          Log.error("This should not happen: trying to add existing imageId " + imageId);
        }
      } catch (DicomException e) {
        Log.exception("Cannot add image snapshot for ImageId" + imageId, e);
      }
    }
    // The series data is closed once, after the whole batch.
    getSeriesData().close();
  }

  public OverlayTarget createDisplayState() {
    return new OverlayTarget() {
      public List getOverlays(ImageId imageId) {
        // The series is resolved again on every overlay request, so the result follows the current
        // loaded state.
        return resolveSeries(imageId).getDisplayState().getOverlays(resolveImageId(imageId));
      }
    };
  }
}

/*
 * Exposes a list of DICOM objects as a single dataset at index 0, whose images are the list
 * entries in list order. createReader builds a KeyImageSeries through a KeyImageSeriesBuilder and
 * stores it with putReader. On a DICOM error it reports the failure and returns a placeholder
 * presentation instead. The inner header answers image count, element values and display shutters
 * straight from the list, and appends new SOP instances to it. prefetchImage, setLoadProgress and
 * getLoadProgress delegate to one ValueStore together with the reader stored at index 0.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.ElementMatcher;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Reads a Key Image Series from a list of dicom objects and presents it as one image series.
 */
public class KeyImageSeriesReader extends TransferQueue
{
    private final ProtocolRepository context;
    private KeyImageSeriesBuilder builder;
    private final ViewerService loader;
    private final List dicomObjects;
    private ValueStore windowLevel = new ValueStore();
    private final SeriesLocator options;

    public KeyImageSeriesReader(
        ProtocolRepository context,
        ViewerService loader,
        List dicomObjects,
        SeriesLocator options)
    {
        this.context = context;
        this.loader = loader;
        // synchronizedList wraps rather than copies, so instances added later also appear in the
        // caller's list; single calls are synchronized but iteration is not.
        this.dicomObjects = Collections.synchronizedList(dicomObjects);
        // dicomObjects is assigned first because the header's methods read it.
        setSeriesWithMatcher(new KeyImageSeriesHeader(), ElementMatcher.MATCH_ALL_ELEMENT_MATCHER);
        this.options = options;
    }

    @Override
    public boolean supportsPartialLoad() {
        return false;
    }

    @Override
    public boolean loadDataset(Object t,
                               Set listAcceptableImages,
                               SeriesPriorityState numSuccessfulLoadsByPreviousChain,
                               boolean loadInOrder) {
        return false;
    }

    @Override
    public void onDatasetLoaded(int index) {
        // Only dataset 0 exists; the builder from the last createReader is disposed once it has
        // loaded, but the field still references it until clearBuilder.
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        if (builder != null) {
            builder.dispose();
        }
    }

    public void clearBuilder() {
        builder = null;
    }

    @Override
    public ImageSeries createReader(DirectoryLock directoryLock, int index) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException("Index must be zero");
        }
        logTrace("KeyImageSeriesReader.createDataset(): building a KeyImageSeries object");
        builder = new KeyImageSeriesBuilder(this, options, context, loader);
        try {
            KeyImageSeries reader = builder.getKeyImageSeries(windowLevel);
            putReader(reader);
            return reader;
        } catch (DicomException e) {
            String message = "Failed to create key image series";
            logError(message, e);
            ErrorLogger.getInstance().reportError(context, "Unable to load PR series " + getSeriesUid(),
                message + ": " + e, NotificationSeverity.MAJOR, NotificationType.DATA_ERROR, "IV_6");
            // The failure still yields a series, built from this reader's header and a message, so
            // callers get an object in both cases; this one is not stored with putReader.
            return new SeriesPresentation(getSeriesHeader(), "Unable to load PR series");
        }
    }

    @Override
    public int getNumberOfDatasets() {
        return 1;
    }

    @Override
    public int getNumberOfDatasetImages(int index) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // One image per DICOM object, so an empty list gives zero.
        return dicomObjects.size();
    }

    public DicomObject getDicomObject(int imageIndex) {
        return (DicomObject) dicomObjects.get(imageIndex);
    }

    /**
     * Returns the specified image.  The order of the images is retrieved from the Key Image List.
     */
    public ImageSnapshot getImage(ImageId imageId) throws DicomException {
        // The series-header index is used directly as the list position; an index outside the list
        // throws IndexOutOfBoundsException.
        DicomObject dicomObject = (DicomObject) dicomObjects.get(imageId.getSeriesHeaderIndex());
        return new ImageSnapshot(context.getSeriesSet(), dicomObject);
    }

    @Override
    public void reload() {
    }

    @Override
    public void release() {
    }

    @Override
    public void unloadImage(ImageId imageId) {
    }

    @Override
    public synchronized void prefetchImage(ImageId imageId) {
        // These three methods synchronize on this reader and act on whichever reader is stored at
        // index 0 when called.
        windowLevel.resetImage(imageId, getCurrentDataset());
    }

    @Override
    public synchronized void setLoadProgress(double scale) {
        windowLevel.applyScale(scale, getCurrentDataset());
    }

    @Override
    public synchronized double getLoadProgress() {
        return windowLevel.computeScale(getCurrentDataset());
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    private ImageSeries getCurrentDataset() {
        return getReader(0);
    }

    private class KeyImageSeriesHeader extends AbstractSeriesHeader implements DicomObjectProvider
    {
        @Override
        public int getNumberOfImages() {
            return dicomObjects.size();
        }

        @Override
        public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
            // @todo implement
            throw new SeriesHeaderMissingValueException("not implemented");
        }

        @Override
        public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
            // @todo implement
            return 0;
        }

        @Override
        public boolean hasImagePercentile(int imageIndex, String name) {
            // @todo implement
            return false;
        }

        @Override
        public double getImagePercentile(int imageIndex, String name)
            throws SeriesHeaderMissingValueException {
            // @todo implement
            throw new SeriesHeaderMissingValueException("not implemented");
        }

        @Override
        public DisplayShutter getImageDisplayShutter(int imageIndex) {
            // Shutters are read per image from that image's own DICOM object.
            return DicomSeriesHeader.getImageDisplayShutter((DicomObject) dicomObjects.get(imageIndex));
        }

        @Override
        public Object getElementValue(int imageIndex, int tagId) {
            // -1 means any image will do
            if (imageIndex == -1) {
                // Index 0 is used, so on an empty list the lookup throws
                // IndexOutOfBoundsException.
                imageIndex = 0;
            }
            return DicomSeriesHeader.getElementValue(new DicomObjectValueAccessor((DicomObject)
                dicomObjects.get(imageIndex)), tagId);
        }

        @Override
        public DicomObject getDicomObjectByUid(String sopInstanceUid) {
            return DicomSeriesHeader.getDicomObjectByUid(dicomObjects, sopInstanceUid);
        }

        @Override
        public synchronized List addSopInstance(DicomObject dicomObject) {
            // The persistent id map is updated first. If findImageId then returns an id for the
            // value read at tag 63, the object is a duplicate. A duplicate, or a DicomException
            // while reading, yields an empty list and nothing is added.
            updatePersistentImageIdMap();
            try {
                if (findImageId(dicomObject.getS(63), -1) != null) {
                    return Collections.emptyList();
                }
            } catch (DicomException e) {
                return Collections.emptyList();
            }
            dicomObjects.add(dicomObject);
            // The new object is last; for example, a list of three grows to four and the returned
            // id is for index 3.
            return Collections.singletonList(getImageId(dicomObjects.size() - 1));
        }

        @Override
        public SeriesType getSeriesType() {
            return SeriesType.IMS_KEY_IMAGE;
        }
    }
}

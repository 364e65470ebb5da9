package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.SampleSource;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * Base for one series of images. The series data, display state, layout cache and annotation cache
 * are created on first use. Subclasses supply the image count, per-image parameters and data, and
 * the dump.
 */
public abstract class ImageSeries
{
    private final int seriesIndex;
    private final TransferQueue imageSource;
    private boolean allViewed = false;

    private SessionSeries dataset = null;
    private volatile boolean loaded = false;

    private final ImageEventDispatcher changeNotifier = new ImageEventDispatcher();

    //: The image data of this series.
    private ImageDataSource seriesData = null;

    private OverlayTarget displayState = null;
    private ImageLayoutCache seriesEvents = null;
    private ListCache annotationState = null;
    private final CalibrationStore wrappedSelection;

    //: Is this dataset currently enabled. Note that this value
    //  has no bearing on whether the dataset has been loaded.
    private boolean enabled = true;

    //: Whether the display shutters of the images are shown, and whether the user chose that
    //  (then it no longer follows the overlays).
    private boolean shutterVisible = true;
    private boolean shutterOverridden = false;

    public ImageSeries(final int seriesIndex, final TransferQueue imageSource, final CalibrationStore selection)
    {
        this.seriesIndex = seriesIndex;
        this.imageSource = imageSource;
        // Wrapped once here, so getWrappedSelection always returns the same wrapper and
        // calibration edits made through it reach this series' listeners.
        wrappedSelection = wrapSelectionListener(selection);
    }

    //: wrap the caller's CalibrationStore so that calibration changes
    //  are also announced through this series' change notifier.

    private CalibrationStore wrapSelectionListener(final CalibrationStore selection)
    {
        // Reads go straight to the caller's store. Only setCalibration and clearCalibration
        // notify, and only after the store has changed, so listeners read the new value.
        return new CalibrationStore()
            {
                @Override
                public void setCalibration(final ImageId imageId, final double magnificationFactor)
                {
                    selection.setCalibration(imageId, magnificationFactor);
                    //: notify listeners of the changed image
                    getChangeNotifier().notifyImage(imageId);
                }

                @Override
                public double getCalibration(final ImageId imageId)
                {
                    return selection.getCalibration(imageId);
                }

                @Override
                public boolean hasCalibration(final ImageId imageId)
                {
                    return selection.hasCalibration(imageId);
                }

                @Override
                public void clearCalibration(final ImageId imageId)
                {
                    selection.clearCalibration(imageId);
                    //: notify listeners of the changed image
                    getChangeNotifier().notifyImage(imageId);
                }
            };
    }

    //==========================================================================
    // ImageSeries Interface

    //: return a new seriesData, override
    public ImageDataSource createSeriesData()
    {
        return ImageGridSeries.createFromImages(getSeriesHeader(), getImageIds());
    }

    public final ImageDataSource getSeriesData()
    {
        // Built on the first call and kept. Later calls return the same object even if
        // createSeriesData would now build a different one.
        if (this.seriesData == null)
        {
            this.seriesData = createSeriesData();
        }
        return seriesData;
    }

    public OverlayTarget createDisplayState()
    {
        return new OverlayTarget();
    }

    public final OverlayTarget getDisplayState()
    {
        if (this.displayState == null)
        {
            this.displayState = createDisplayState();
        }
        return displayState;
    }

    public final ImageLayoutCache getSeriesEvents()
    {
        if (this.seriesEvents == null)
        {
            this.seriesEvents = new ImageLayoutCache();
        }
        return seriesEvents;
    }

    public final ListCache getAnnotationState()
    {
        if (this.annotationState == null)
        {
            this.annotationState = new ListCache();
        }
        return annotationState;
    }

    public ImageIndexer getSeriesInfo()
    {
        return getSeriesData().getDataset();
    }

    /**
     * Return the transform a voxel into world coordinates.
     * The voxel coordinates stem from the series's data
     * (see getSeriesData()).
     */
    public VoxelToWorldTransform getVoxelToWorld()
    {
        return getSeriesData().getVoxelToWorld();
    }

    /**
     * loaded is set before the source is told, so the onDatasetLoaded callback already sees
     * isLoaded() as true. Every change listener is then dropped, and listeners registered before
     * loading get no further events.
     */
    public void load()
    {
        this.loaded = true;
        imageSource.onDatasetLoaded(seriesIndex);
        getChangeNotifier().removeAllListeners();
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final boolean isEmpty()
    {
        return getImageCount() == 0;
    }

    /**
     * A view is valid while it has images to show (SeriesChecks).
     */
    public boolean isValid()
    {
        return !isEmpty();
    }

    /**
     * Does the series's layout depend on a 3D positional volume ?
     * eg MPR.
     */
    public boolean isVolumeBased()
    {
        return false;
    }

    public boolean isReconstructed()
    {
        return false;
    }

    public final SessionSeries getDataset()
    {
        return dataset;
    }

    /**
     * May be set only once. The set-once check runs first, so a second call with null throws
     * IllegalStateException, not NullPointerException.
     */
    public final void setDataset(final SessionSeries dataset)
    {
        if (this.dataset != null)
        {
            throw new IllegalStateException("The Dataset Series can only be set once.");
        }
        if (dataset == null)
        {
            throw new NullPointerException("Cannot set null Series");
        }

        this.dataset = dataset;
    }

    public ImageEventDispatcher getChangeNotifier()
    {
        return this.changeNotifier;
    }

    public SeriesHeader getSeriesHeader()
    {
        return imageSource.getSeriesHeader();
    }

    /**
     * Each call builds a new DatasetKey and asks the source again. The loops below call this once
     * and then iterate over the result.
     */
    public final List getImageIds()
    {
        return imageSource.getImageIdList(createSeriesHandle());
    }

    public ImageId getSeriesImageId()
    {
        return imageSource.getAnyImage(getSeriesIndex());
    }

    public boolean isDataReady()
    {
        return getSeriesData().isReady();
    }

    public int getSeriesIndex()
    {
        return seriesIndex;
    }

    public final DatasetKey createSeriesHandle()
    {
        return new DatasetKey(this);
    }

    public abstract int getImageCount();

    /**
     * Resolve the series that contains the given image in the series of this instance.
     */
    public ImageSeries resolveSeries(final ImageId imageId)
    {
        return this;
    }

    /**
     * Resolve the given image id in the series of this instance.
     */
    public ImageId resolveImageId(final ImageId imageId)
    {
        return imageId;
    }

    /**
     * Extract the geometry information for a displayed image i.e. the outer pixel size,
     * the size of the pixel grid and the scanner's magnification of the image.
     * If this information is already fully available (non-lazy),
     * store it in a field and do the extraction only once.
     */
    public abstract ImageParameters getImageParameters(ImageId imageId);

    public final CalibrationStore getWrappedSelection()
    {
        return wrappedSelection;
    }

    public FrameOfReference getFrameOfReference()
    {
        return SeriesHeaderUtils.getFrameOfReference(getSeriesHeader());
    }

    public abstract CachedImage getImageData(ImageId imageId);

    public SampleSource getSampleSource(final ImageId imageId, final long tag)
    {
        return getImageData(imageId).getSampleSource(tag);
    }

    public final double getImageScale(final ImageId imageId)
    {
        final CachedImage imageInfo = getImageData(imageId);
        // Image data that is missing counts as scale 0.0, so isImageComplete is false for it.
        // Complete means a fraction of 1.0 or more.
        return (imageInfo == null) ? 0.0D : imageInfo.getViewState().getPanX();
    }

    public final boolean isImageComplete(final ImageId imageId)
    {
        return getImageScale(imageId) >= 1.0D;
    }

    /**
     * An empty series counts as complete because no image fails the check.
     */
    public final boolean areAllImagesComplete()
    {
        for (final ImageId imageId : (List<ImageId>) getImageIds())
        {
            if (isImageComplete(imageId) == false)
            {
                return false;
            }
        }
        return true;
    }

    public final boolean isImageViewed(final ImageId imageId)
    {
        final CachedImage imageInfo = getImageData(imageId);
        return (imageInfo == null) ? false : imageInfo.getViewState().isInverted();
    }

    public boolean areAllImagesViewed()
    {
        for (final ImageId imageId : (List<ImageId>) getImageIds())
        {
            if (isImageViewed(imageId) == false)
            {
                return false;
            }
        }
        return true;
    }

    public final double getImageIntercept(final ImageId imageId)
    {
        final CachedImage imageInfo = getImageData(imageId);
        return (imageInfo == null) ? 0.0D : imageInfo.getViewState().getPanY();
    }

    public final Modality getModality()
    {
        return Modality.getInstance(getSeriesHeader().getSeriesModality());
    }

    public final double getImageFraction(final ImageId imageId)
    {
        final CachedImage imageInfo = getImageData(imageId);
        // When image data is missing this returns -1.0, while the neighbouring getters return 0.0.
        return (imageInfo == null) ? -1.0D : imageInfo.getViewState().getZoom();
    }

    public final double getImageProgress(final ImageId imageId)
    {
        final CachedImage imageInfo = getImageData(imageId);
        return (imageInfo == null) ? 0.0D : imageInfo.getViewState().getLastUpdated();
    }

    //: true if fully viewed
    public boolean isViewed()
    {
        return allViewed;
    }

    public void clearViewed()
    {
        allViewed = false;
    }

    /**
     * Once true, allViewed stays true until clearViewed. This check reads the VIEWED_STATUS flag
     * of each image, not the viewed metric that areAllImagesViewed reads. The first image without
     * the flag ends the check. notifyStarted fires only on the change to viewed, and an empty
     * series becomes viewed on the first call.
     */
    public void updateViewedStatus()
    {
        if (isViewed())
        {
            return; // already viewed
        }

        for (final ImageId imageId : (List<ImageId>) getImageIds())
        {
            final CachedImage imageInfo = getImageData(imageId);
            if ((imageInfo == null) || (imageInfo.getFlags().isFlag(ImageCategory.VIEWED_STATUS) == false))
            {
                return;
            }

        }
        allViewed = true; // viewed
        getChangeNotifier().notifyStarted();
    }

    public double getDisplayPriority()
    {
        return ImageSeriesUtils.computeRatio(this);
    }

    @Override
    public String toString()
    {
        return this.getClass().getName() + "[" + getSeriesHeader().getSeriesInstanceUid() + ':'
                + getSeriesIndex() + ']';
    }

    //==========================================================================
    // Debug methods

    public abstract void dump(PrintStream out, int indent);

    //==========================================================================
    // Statics

    public static boolean isProjectionModality(final Modality modality)
    {
        // CR, DX and MG are the only modalities treated as projection modalities.
        return (modality == Modality.CR) || (modality == Modality.DX) || (modality == Modality.MG);
    }

    public WindowLevel getWindowLevel(final ImageId imageId)
    {
        return LayoutConfigurator.calculateWindowLevel(getSeriesHeader(), getImageIds(), imageId);
    }

    public WindowLevelPreset[] getWindowLevels(final ImageId imageId)
    {
        return LayoutConfigurator.calculatePresets(getSeriesHeader(), getImageIds());
    }

    public WindowLevel getDefaultWindowLevel(final ImageId imageId)
    {
        return LayoutConfigurator.calculateDefaultWindowLevel(getSeriesHeader(), getImageIds());
    }

    //================================================================
    // Enable Series

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Notifies only when the value actually changes. Setting the current value again is silent.
     */
    public void setEnabled(final boolean enabled)
    {
        final boolean previous = this.enabled;
        this.enabled = enabled;
        if (this.enabled != previous)
        {
            getChangeNotifier().notifyFinished();
        }
    }

    public boolean isShutterVisible()
    {
        return shutterVisible;
    }

    public void setShutterVisible(final boolean shutterVisible)
    {
        this.shutterVisible = shutterVisible;
    }

    public boolean isShutterOverridden()
    {
        return shutterOverridden;
    }

    public void setShutterOverridden(final boolean shutterOverridden)
    {
        this.shutterOverridden = shutterOverridden;
    }

    //================================================================
    // Extendable ImageSeries

    public void addImages(final SeriesHeader series, final Collection images)
    {
        throw new UnsupportedOperationException("Cannot add new images to this dataset " + getClass().getName());
    }

    public TransferQueue getImageSource()
    {
        return imageSource;
    }

    //================================================================
    // Image State

    public void setImageViewed(final ImageId imageId, final boolean viewed)
    {
        final CachedImage imageInfo = getImageData(imageId);
        imageInfo.getViewState().setInverted(viewed);
    }

    public boolean hasMagnification(final ImageId imageId)
    {
        return getImageParameters(imageId).getImageGrid().hasMagnificationFactor();
    }

    /**
     * Tell if the magnification factor of the image has been overridden in the calibration store.
     */
    public boolean isMagnificationOverridden(final ImageId imageId)
    {
        return wrappedSelection.hasCalibration(imageId);
    }

    /**
     * The overriding magnification factor of the image, as kept in the calibration store.
     */
    public double getMagnificationOverride(final ImageId imageId)
    {
        return wrappedSelection.getCalibration(imageId);
    }

    /**
     * The magnification factor of the image: the override if there is one,
     * otherwise the one of the image grid.
     */
    public double getMagnificationFactor(final ImageId imageId)
    {
        if (isMagnificationOverridden(imageId))
        {
            return getMagnificationOverride(imageId);
        }

        return getImageParameters(imageId).getImageGrid().getMagnificationFactor();
    }

    public boolean isMagnificationCalibrated(final ImageId imageId)
    {
        // Counts as calibrated if the image grid says so or if the calibration store holds an
        // override for the image.
        return getImageParameters(imageId).getImageGrid().isCalibrated() || isMagnificationOverridden(imageId);
    }
}

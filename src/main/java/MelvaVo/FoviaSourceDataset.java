package MelvaVo;

import FileUtilities.DirectoryLock;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.View3D.Fovia.FoviaMessage;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.Box3D;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.util.WindowLevelUtils;
import com.syrobex.tools.lib.math.DoubleRange;
import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.lib.client.DicomVolumeBounds;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeLoaderManager;
import com.syrobex.volumerendering.lib.client.VolumeLoadingStrategy;
import com.syrobex.volumerendering.lib.client.VolumeRenderingServiceManager;
import com.syrobex.volumerendering.lib.client.VolumeSourceDataset;
import com.syrobex.volumerendering.lib.client.fovia.FoviaUtils;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.service.lib.VolumeSourceUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link VolumeSourceDataset} backed by Fovia volume data, with a factory method to create it.
 *
 */
public class FoviaSourceDataset extends ImageStackSeries implements VolumeSourceDataset {

    /**
     * The number of invalidations from which on a disposed source is no longer usable.
     */
    private static final int INVALIDATION_LIMIT = 3;

    /** Number of times the source has been invalidated. */
    private AtomicInteger invalidationCount = new AtomicInteger(0);
    /**
     * The Fovia volume data context, or <code>null</code> if none is held.
     * Releasing the context sets it back to <code>null</code>.
     */
    private AtomicReference volumeDataContextRef = new AtomicReference();
    /** The loader manager, if any. */
    private VolumeLoaderManager loaderManager;
    /** True if the median window/level has been computed. */
    private boolean windowLevelComputed = false;
    /** The median window/level, which is computed when needed. */
    private WindowLevel medianWindowLevel = null;
    /** The midpoint coordinate in world space. */
    private Coordinate4D midpointWorld = null;


    /** The bounds spanning the first and last images. */
    private final Box3D bounds;

    /**
     * The first and last images of the source together with their SOP instance UIDs
     * and the number of images.
     */
    private final ReslicePlan sourceRange;

	/** The reload counter for this series. */
	private final AtomicInteger reloadCounter = new AtomicInteger(0);

    /** The listeners. */
    private final Set listeners = new HashSet();

	/** The loading options. */
	private volatile ViewTransformState loadingStrategy = new ViewTransformState();

	/** True if a reload request has been posted for this series. */
	private volatile boolean reloadPending = false;

	/** The fraction done when building the Fovia volume data. */
	private volatile double fractionDone = 0.0;

	/** The list of {@link ImageId}s within this dataset. */
	private volatile ImmutableList imageIds = null;

    /** Whether the dataset is busy servicing on the data. */
    private AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Constructor.
     *
     * @param reconstructionContext the reconstruction context for this series
     * @param imageContext the {@link ImageSeries} to wrap to create this dataset
     * @param averageHeader the {@link ImageIdMapper} to be used by this dataset
     */
    public FoviaSourceDataset(final TransferQueue reconstructionContext,
                             final ImageSeries imageContext,
                             final ImageIdMapping averageHeader) {
        // The superclass must be set up first, because bounds, source range and image ids are all
        // read back through it.
        super(reconstructionContext, imageContext, averageHeader);
        // Needs at least one ordered image; an empty series fails here with an index error.
        this.bounds = computeBounds();
        this.sourceRange = createSourceRange();
        final List newImageIds = new LinkedList();
        final ImageIdMapping headerProvider = getImageMapping();
        // Each source id is mapped through the header mapper, so the stored ids are in this
        // dataset's id space, not the wrapped context's.
        for (final ImageId imageId : (List<ImageId>) getSourceImageIds()) {
            final ImageId newImageId = headerProvider.mapTargetToSource(imageId);
            newImageIds.add(newImageId);
        }
        // Stored as an immutable copy so matchesDataset can compare against it while other threads
        // read it.
        this.imageIds = ImmutableList.copyOf(newImageIds);
    }

    public Box3D getBounds() {
        return bounds;
    }

    public double getFractionDone() {
        return fractionDone;
    }

    /**
     * Gets the loading options that were used when starting to load this
     * source. This is only set once the loading has started.
     * @return the loading options
     */
    public ViewTransformState getLoadingStrategy() {
        return loadingStrategy;
    }

    /**
     * Factory method.
     *
     * @param parent the parent {@link ImageContextRegistry}
     * @param newSeriesUID the series instance UID of the new series
     * @param imageContext the {@link ImageSeries} to wrap to create this dataset
     * @param newImageIds the image IDs to use when building the volume
     * @return the new dataset
     */
    public static FoviaSourceDataset create(final SeriesSet parent,
                                            final String newSeriesUID,
                                            final ImageSeries imageContext,
                                            final List newImageIds) {
        validateImageContext(imageContext);
        final ImageListSeriesHeader newImageContextSeriesHeader =
            new ImageListSeriesHeader(imageContext.getSeriesHeader(),
                    newSeriesUID,
                    imageContext.getSeriesHeader().getSeriesDescription(),
                    newImageIds);
        // When the source header lacks element 442, a random UID is supplied as an override value
        // instead.
        if (!imageContext.getSeriesHeader().hasElement(442)) {
            // the header lacks this element, so a random UID is supplied
            newImageContextSeriesHeader.setOverrideValue(Uid.getRandomUid());
        }
        final ImageIdMapping newHeader =
            ImageStackSeries.buildMapping(newImageContextSeriesHeader);
        final DirectoryLockLoader factory =
            new DirectoryLockLoader() {
                @Override
                public ImageSeries open(final DirectoryLock lock,
                                      final TransferQueue reconstructionContext) {
                    // The creator captures the mapper built above, so every dataset loaded through
                    // this request shares the new series header.
                    return new FoviaSourceDataset(reconstructionContext, imageContext, newHeader);
                }
            };
        // The cast holds because the only creator passed in builds a FoviaSourceDataset.
        return (FoviaSourceDataset) SingleSeriesReader.acquireReader(parent,
                new SeriesRequest(newImageContextSeriesHeader, imageContext.getImageSource(), factory),
                SeriesCategory.internal);
    }

    /** A volume is built only from a series that has images. */
    private static void validateImageContext(final ImageSeries imageContext) {
        if (imageContext.getImageCount() == 0) {
            throw new IllegalArgumentException("Cannot build a volume from the empty series " + imageContext);
        }
    }

    /**
     * Gets the window and level for the given image.
     *
     * @param imageId the {@link ImageId}
     * @return the {@link WindowLevel}
     */
    @Override
    public WindowLevel getWindowLevel(final ImageId imageId) {
        // If the image explicitly contains a tabular VOI lut, we must use this.
        final WindowLevel tabularVoiLutWindowLevel =
            WindowLevelUtils.getTabularVoiLutWindowLevel(getSeriesHeader().getValueAccessor(imageId));
        // A tabular VOI LUT in the image takes precedence over the computed median for that image.
        if (tabularVoiLutWindowLevel != null) {
            return tabularVoiLutWindowLevel;
        }

        // Fallback to computing the median window and level
        if (!windowLevelComputed) {
            // The median is computed once over all source images and cached; later calls return it
            // even if the series changes.
            medianWindowLevel = WindowLevelUtils.computeMedianDicomWindowLevel(SeriesHeaderUtils
                .createDicomValueAccessors(getSeriesHeader(), getSourceImageIds()));
            windowLevelComputed = true;
        }
        return medianWindowLevel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Set the invalidation count to the limit
        invalidationCount.set(INVALIDATION_LIMIT);
        if (loaderManager != null) {
            // Tell the loader manager that this data set is being disposed.
            loaderManager.removeDataset(this);
            loaderManager = null;
        }
        // Released last, so listeners hear of the release only after the manager no longer tracks
        // this dataset.
        this.releaseVolumeDataContext();
    }

    /**
     * Returns the pixel value range of this dataset shifted into the Fovia data space
     * for the given pixel shift index.
     *
     * @param combinedIndex the combined pixel value shift
     * @return the shifted range
     */
    public DoubleRange getRangeForImage(final int combinedIndex) {
        final DoubleRange initialRange = getPixelValueRange();
        // The shift is taken for the reference image; for example, a range of -1024..3071 with a
        // shift of 1024 becomes 0..4095.
        final int initialShift = getShiftForImage(combinedIndex, getSeriesImageId());
        return new DoubleRange(initialRange.getMinimum() + initialShift,
                               initialRange.getMaximum() + initialShift);
    }

    /**
     * Returns the shift to be added to each image pixel value of the specified pixel shift
     * index so as to have all the values in the same range.
     *
     * @param imagePixelShift the pixel shift.
     * @param imageId the {@link ImageId}
     * @return the shift
     */
    public int getShiftForImage(final int imagePixelShift, final ImageId imageId) {
        return VolumeSourceUtils.getShiftFromSourceToFovia(getSeriesHeader(), imageId, imagePixelShift);
    }

    public LinearTransform1D getPixelToNormalizedTransform() {
        // Compute linear transformation that converts the source pixel to a normalized version.
        final LinearTransform1D sourcePixelToNormalizedTransform = getSourcePixelToNormalizedTransform();
        final double sourceScale = sourcePixelToNormalizedTransform.getScale();
        // Apply the extra shift of the Fovia data-space by
        // subtracting (extraShift * scale) from the offset
        final int foviaShift = getShiftForImage(getPixelValueShift(), getSeriesImageId());
        // Pixels are shifted into Fovia space before scaling, so the offset must drop scale *
        // shift; for example, scale 0.001, offset 1.0 and shift 1024 give an offset of 1.0 - 1.024
        // = -0.024.
        final double offset = sourcePixelToNormalizedTransform.getOffset() - sourceScale * foviaShift;
        try {
            return new LinearTransform1D(sourceScale, offset);
        } catch (TransformException e) {
            // A TransformException is turned into an unchecked exception carrying the scale and
            // offset that were rejected.
            throw new IllegalStateException("Failed to create pixel-to-normalized transform with scale = "
                    + sourceScale + " and offset " + offset + ": " + e);
        }
    }

    /**
     * Sets the loader manager associated with this dataset.
     * @param loaderManager the loader manager
     */
    public void setLoaderManager(final VolumeLoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * Gets the loader manager associated with this dataset.
     *
     * @return the {@link VolumeLoaderManager}
     */
    public VolumeLoaderManager getLoaderManager() {
        return loaderManager;
    }

    /**
     * Gets the {@link FoviaVolumeDataContext}.
     *
     * @return the {@link FoviaVolumeDataContext}
     */
    public FoviaVolumeDataContext getFoviaVolumeDataContext() {
        return (FoviaVolumeDataContext) volumeDataContextRef.get();
    }

    /**
     * Returns whether the source has not been invalidated too many times yet and is not disposed.
     *
     * @return <code>true</code> if the source is (still) usable, <code>false</code> otherwise
     */
    @Override
    public boolean isSourceUsable() {
        // True while invalidations are under the limit and the dataset is not disposed.
        return invalidationCount.get() < INVALIDATION_LIMIT && !isDisposed();
    }

    /**
     * Gets the Fovia pixel offset of this dataset's pixel value range.
     *
     * @return the pixel offset
     */
    public int getPixelValueShift() {
        return computeFoviaShift(super.getPixelValueRange());
    }

    public ReslicePlan getSourceRange() {
        return sourceRange;
    }

    public String getSourceSeriesInstanceUid() {
        return getSourceSeries().getSeriesHeader().getSeriesInstanceUid();
    }

    public boolean containsImage(final ImageId imageId) {
        return getImageMapping().hasSource(imageId);
    }

    public Coordinate4D getMidpointWorld() {
        if (midpointWorld == null) {
            final List imageIds = getOrderedImageIds();
            // With one image or none, null is returned and nothing is cached, so the lookup runs
            // again on each call.
            if (imageIds.size() > 1) {
                // The shift picks the middle index; for example, 5 images give index 2 and 4
                // images give index 2.
                final ImageId midpointImageId = (ImageId) imageIds.get(imageIds.size() >> 1);
                midpointWorld = getImageParameters(midpointImageId).getMidpointWorld();
            } else {
                return null;
            }
        }
        return midpointWorld;
    }

    public double getLoadingWeight() {
        return loadingStrategy.getPanX();
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    @Override
    public void showImage(final ImageId imageId) {
        super.showImage(imageId);
        // volumeDataContextRef is a final field, so the second check is always true; only the
        // presence of a manager gates the reload.
        if (loaderManager != null && volumeDataContextRef != null) {
            // Image changed, ask the loader manager to reload this source
            loaderManager.tryReloadSourceDataset(this, reloadCounter);
        }
    }

    @Override
    public void setFractionDone(final double fractionDone) {
        this.fractionDone = fractionDone;
        // Also notify any listeners
        getChangeNotifier().notifyImageUpdated(getSeriesImageId());
    }

    public void setReloadPending(final boolean pending) {
        this.reloadPending = pending;
    }

    @Override
    public void markSourceInvalid() {
        // Invalidation must happen on the rendering service's processing thread.
        assert(VolumeRenderingServiceManager.inProcessingThread());
        invalidationCount.addAndGet(1);
        releaseVolumeDataContext();
    }

    @Override
    public void releaseVolumeDataContext() {
        final FoviaVolumeDataContext volumeDataContext =
            (FoviaVolumeDataContext) volumeDataContextRef.get();
        // Logging and listener notification happen only when releaseVolume reports that it
        // actually released the volume.
        if (volumeDataContext != null && volumeDataContext.releaseVolume()) {
            final ConnectionParameters connectionParameters = volumeDataContext.getLocation();
            Logger.getGlobalLogger().log(
                    "7bf2078c-3efb-43cf-a836-adf6cf9db7e8",
                    FoviaMessage.DATA_CONTEXT_RELEASED,
                    connectionParameters.getSessionId(),
                    connectionParameters.getHost(),
                    getSourceSeriesInstanceUid());
            // Notify any listeners
            notifyContextReleased(volumeDataContext);
            // compareAndSet clears the reference only if no other thread has set a new context in
            // the meantime.
            volumeDataContextRef.compareAndSet(volumeDataContext, null);
        } else {
            // A context that was not released is still cleared, so the reference never keeps a
            // context that failed to release.
            volumeDataContextRef.compareAndSet(volumeDataContext, null);
        }
    }

    /**
     * The original pixel-value shift of the reference image.
     *
     * @return the pixel-value shift
     */
    private int getImagePixelShift() {
        int imagePixelShift;
        try {
            // The shift is read from the reference image only; a missing header value counts as
            // zero.
            imagePixelShift = getSeriesHeader().getImagePixelValueShift(getSeriesImageId());
        } catch (SeriesHeaderMissingValueException e) {
            // Do not fail if the header is missing the value; just return zero.
            imagePixelShift = 0;
        }
        return imagePixelShift;
    }

    /**
     * Creates the {@link #sourceRange} from the first and last
     * {@link ImageId}s of the series.
     *
     * @return the new {@link #sourceRange}, <i>never</i> <code>null</code>.
     */
    private ReslicePlan createSourceRange() {
        final List imageIds = getImageIds();
        // Re-acquire the first and last image ids in the wrapped image context
        // using their SOP instance UIDs.
        final ImageId givenFirstImageId = (ImageId) imageIds.get(0);
        final ImageId givenLastImageId = (ImageId) imageIds.get(imageIds.size() - 1);
        final String givenFirstSopInstanceUid = getSopInstanceUid(givenFirstImageId);
        final String givenLastSopInstanceUid = getSopInstanceUid(givenLastImageId);
        // The first and last UIDs are looked up again in the wrapped context's header, so the
        // range refers to that context's image ids.
        final ImageId firstImageId =
            getSourceSeries().getSeriesHeader().findImageId(givenFirstSopInstanceUid,
                    0);
        final ImageId lastImageId =
            getSourceSeries().getSeriesHeader().findImageId(givenLastSopInstanceUid,
                    0);
        // If either UID cannot be found in the wrapped context, the dataset cannot be built and
        // construction fails.
        if (firstImageId == null || lastImageId == null) {
            throw new IllegalStateException("Failed to find the ImageIds for SOP instance "
                    + givenFirstSopInstanceUid + " and " + givenLastSopInstanceUid + " in dataset "
                    + getSourceSeries());
        }
        return new ReslicePlan(firstImageId,
                           lastImageId,
                           givenFirstSopInstanceUid,
                           givenLastSopInstanceUid,
                           "algo",
                           getImageCount());
    }

    /**
     * Computes the actual <code>CVR</code> pixel offset.
     *
     * @param foviaDataRange the fovia data-space pixel range
     *
     * @return the actual <code>CVR</code> pixel offset
     */
    private int computeFoviaShift(final DoubleRange foviaDataRange) {
        return FoviaUtils.getFoviaShift(foviaDataRange, getImagePixelShift(), this.isVolumeRenderingCapable());
    }

    /**
     * Gets the SOP Instance UID for the given {@link ImageId}.
     *
     * @param givenImageId - an image id of this series.
     * @return the corresponding sop instance uid.
     */
    private String getSopInstanceUid(final ImageId givenImageId) {
        // Ids must be mapped before the wrapped header can answer for them.
        final ImageId fixedUpImageId = getImageMapping().mapSourceToTarget(givenImageId);
        return getSourceSeries().getSeriesHeader().getImageSopInstanceUid(fixedUpImageId);
    }

    /**
     * Gets the corresponding {@link Box3D} of this series.
     *
     * @return the corresponding {@link Box3D}
     */
    private Box3D computeBounds() {
        final List imageIds =
            getOrderedImageIds();
        // The box spans the first and last ordered images; with a single image, both corners come
        // from that one image.
        return ReslicePlane.createBox(getImageParameters((ImageId) imageIds.get(0)),
                                 getImageParameters((ImageId) imageIds.get(imageIds.size() - 1)));
    }

    /**
     * Returns the ImageIds in this dataset.
     */
    public ImmutableList getImageIdList() {
        return imageIds;
    }

    /**
     * Gets the series reconstruction instance UID.
     *
     * @return the series reconstruction instance UID
     */
    @Override
    public String getInstanceUid() {
        return getSeriesHeader().getSeriesInstanceUid();
    }

    /**
     * Gets the associated Fovia volume data context for this dataset.
     *
     * @return the volume data context or <code>null</code> if not yet
     * loaded
     */
    @Override
    public VolumeDataContext getVolumeDataContext() {
        return (VolumeDataContext) volumeDataContextRef.get();
    }

    /**
     * Returns the bounds for the volume.
     *
     * @return the bounds
     */
    @Override
    public DicomVolumeBounds getDicomVolumeBounds() {
        // Uses the image series order rather than the ordered ids used for bounds, and needs at
        // least one image.
        final List imageIds = getImageIds();
        final ImageId firstImageId = (ImageId) imageIds.get(0);
        final ImageId lastImageId = (ImageId) imageIds.get(imageIds.size() - 1);
        final Coordinate4D firstImageOrigin = getImageParameters(firstImageId).getImageOriginWorld();
        final Coordinate4D lastImageOrigin = getImageParameters(lastImageId).getImageOriginWorld();
        return new DicomVolumeBounds(firstImageOrigin, lastImageOrigin);
    }

    /**
     * Sets the {@link VolumeDataContext}, which must be a {@link FoviaVolumeDataContext}.
     *
     * @param volumeDataContext the volume data context
     * @param strategy the strategy that was used for loading the volume
     */
    @Override
    public void setVolumeDataContext(final VolumeDataContext volumeDataContext,
                                     final VolumeLoadingStrategy strategy) {
        final FoviaVolumeDataContext foviaVolumeDataContext = (FoviaVolumeDataContext) volumeDataContext;
        // A context that arrives after the source became unusable is released right away and never
        // stored or announced.
        if (!isSourceUsable()) {
            // Do not use this brand-new context, it is already obsolete.
            foviaVolumeDataContext.releaseVolume();
            return;
        }
        // At most one context is held at a time; the previous one must be released before a new
        // one is set.
        assert (volumeDataContextRef.get() == null) : "mFoviaVolumeDataContextRef must contain a null context.";
        volumeDataContextRef.set(foviaVolumeDataContext);
        // The cast assumes the loading strategy given here is always a FoviaLoadingStrategy.
        loadingStrategy = ((VolumeLoadingStrategyBase) strategy).getOrLoadVolume();
        // Record acquisition of data
        final ConnectionParameters connectionParameters = foviaVolumeDataContext.getLocation();
        Logger.getGlobalLogger().log(
                "026b348a-849c-4066-9e64-eba9808fb5f2",
                FoviaMessage.DATA_CONTEXT_ACQUIRED,
                connectionParameters.getSessionId(),
                connectionParameters.getHost(),
                getSourceSeriesInstanceUid());
        // Notify any listeners
        notifyContextSet(volumeDataContext);
    }

    //  Notify the listeners that the volume data context has been set.
    private void notifyContextSet(final VolumeDataContext volumeDataContext) {
        // The listener set is only changed on the event thread, so the set is iterated there as
        // well.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                for (final Iterator it = listeners.iterator(); it.hasNext();) {
                    final VolumeSourceDataset.Listener listener = (VolumeSourceDataset.Listener) it.next();
                    listener.volumeDataContextSet(volumeDataContext);
                }
            }
        });
    }

    //  Notify the listeners that the volume data context has been released.
    private void notifyContextReleased(final FoviaVolumeDataContext foviaVolumeDataContext) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                for (final Iterator it = listeners.iterator(); it.hasNext();) {
                    final VolumeSourceDataset.Listener listener = (VolumeSourceDataset.Listener) it.next();
                    listener.volumeDataContextReleased(foviaVolumeDataContext);
                }
            }
        });
    }

    //  Notify the listeners that the volume data context needs to be reloaded.
    private void notifyReloadRequested(final FoviaSourceDataset dataset) {
        /** The notification. */
        final Runnable notification = new Runnable() {
            public void run() {
                for (final Iterator it = listeners.iterator(); it.hasNext();) {
                    final VolumeSourceDataset.Listener listener = (VolumeSourceDataset.Listener) it.next();
                    listener.requestReload(dataset);
                }
            }
        };
        try {
            // Unlike the set and release notifications, this one blocks until listeners have run;
            // an interruption or listener exception is only logged.
            EventQueueUtilities.invokeAndWaitFromAnyThread(notification);
        } catch (final InterruptedException e) {
            DebugManager.getDefault().printWarning("FoviaSourceDataset cannot notify requestReload:"
                    + e.getMessage());
        } catch (final InvocationTargetException e) {
            DebugManager.getDefault().printWarning("FoviaSourceDataset cannot notify requestReload:"
                    + e.getMessage());
        }
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    @Override
    public void addListener(final VolumeSourceDataset.Listener listener) {
        // The listener set is a plain HashSet, so all access is kept on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        listeners.add(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    @Override
    public void removeListener(final VolumeSourceDataset.Listener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        listeners.remove(listener);
    }

    /**
     * Releases the volume data context and asks the listeners to reload this dataset.
     */
    @Override
    public void requestReload() {
        // The current context is released before listeners are asked to reload, so a reload never
        // finds the old context still held.
        releaseVolumeDataContext();
        notifyReloadRequested(this);
    }


    /**
     * Gets the size in bytes that this volume would occupy.
     *
     * @return the size
     */
    @Override
    public long getVolumeSizeInBytes() {
        final ImageSeries foviaImageContext = getSourceSeries();
        final int bitsAllocated = foviaImageContext.getSeriesHeader().getElementValueInt(foviaImageContext.getSeriesImageId(), 475, 16);
        // The size is the image count times the reference image pixel size, so it assumes every
        // image has the reference pixel format.
        return getImageCount() * (long) ((bitsAllocated + 7) / 8);
    }

    /**
     * Tests if an {@link ImageSeries} and a list of {@link ImageId}s matches
     * this dataset.
     *
     * @return True if matches.
     */
    public boolean matchesDataset(final ImageSeries imageContext, final List imageIds) {
        // A match needs the same context instance, the same count, and equal first and last ids;
        // the ids in between are not compared.
        if (getSourceSeries() == imageContext) {
            final int numberImages = this.imageIds.size();
            return (this.imageIds.size() == imageIds.size() &&
                    this.imageIds.get(0).equals(imageIds.get(0)) &&
                    this.imageIds.get(numberImages - 1).equals(imageIds.get(numberImages - 1)));
        } else {
            return false;
        }
    }

    /**
     * Tests if this {@link VolumeSourceDataset} can be used for volume rendering operations.
     * <em>PT</em> data cannot be volume rendered.
     * @return <code>true</code> if volume rendering operations can be performed on this dataset, <code>false</code> otherwise
     */
    @Override
    public boolean isVolumeRenderingCapable() {
        final Modality modality = this.getModality();
        // PT data is excluded from volume rendering.
        return modality != Modality.PT;
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void setBusy(final boolean busy) {
        this.busy.set(busy);
    }

}

/*
 * Streams one series' images from a wavelet server into per-dataset ImageSeries readers. The
 * constructor runs a WaveletClientManager on its own thread; its listener sends each incoming
 * image to a JPEG or quality decoder, caches frame sizes and overlay data, and disconnects when
 * streaming completes. The client's reference count starts at one and rises once per extra
 * dataset; onDatasetLoaded releases one reference per dataset slot, and when no slot remains the
 * reader disconnects and unregisters. loadDataset queues work and tells the server which images
 * are active, while setLoadProgress and prefetchImage raise the target quality and re-request
 * images that fall short.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.ActiveImageSet;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;
import com.syrobex.lib.waveletclient.LogDebugInfo;
import com.syrobex.lib.waveletclient.StreamingImageTaskExecutor;
import com.syrobex.lib.waveletclient.WaveletClientListener;
import com.syrobex.lib.waveletclient.WaveletClientManager;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.imagesource.WaveletDecompressionController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/*
 * Implementation of TransferQueue that downloads the images from the
 * WaveletServer.
 */
public class WaveletSeriesReader extends TransferQueue
        implements SeriesStreamReader {
    /** The thread priority used for the wavelet client. */
    private final static int threadPriority = 4;
    /**
     * 60 × 1000 = 60,000 ms between logged volume errors.
     */
    private final static long errorLogIntervalMs = 60 * 1000; // Only log errors every minute
    /**
     * Starts at 0 so the first volume error is logged.
     */
    private long lastErrorTime = 0;
    /**
     * Counter used to give client thread names a running number.
     */
    private static volatile int threadCounter = 0;
    private WaveletClientManager clientManager;
    private BitmapOverlayProcessor tracker;
    /**
     * Filled through sopInstanceInfoComplete and applied to each new reader in createReader.
     */
    private final CompressedSizeCache imageSource;
    /**
     * Built only after startClient, because it needs the client manager.
     */
    private final WaveletDecompressionController decompressionController;
    // Used for releasing the reference to clientManager when the
    // corresponding datasets are complete
    private ImageSlot[] imageSlots = null;

    /**
     * Order matters here: the client must exist before the decompression controller and series
     * header are read. A J2cProtocolException asks the client to disconnect and is rethrown, and
     * any failure in the try block drops the initial reference.
     */
    public WaveletSeriesReader(WaveletConnectionParameters connectionParams,
            String seriesInstanceUid,
            SeriesValueProvider seriesValueProvider,
            SeriesMatcherFactory matcherFactory,
            LogDebugInfo logDebugInfo,
            StreamingImageTaskExecutor executor)
            throws J2cProtocolException {
        super();
        super.setLogPrefix(logDebugInfo.getPrefix());
        // The tracker and size cache are created before startClient because listener callbacks on
        // the client thread reach them as soon as it runs.
        tracker = new BitmapOverlayProcessor(this);
        imageSource = new CompressedSizeCache(this, createImageProvider());
        startClient(seriesInstanceUid, connectionParams,
                new WaveletClientListener() {
                    // Errors reach only dataset 0's reader, and only if it has been created.
                    public void reportError(Throwable aThrowable) {
                        Log.exception("Exception in wavelet thread: " +
                                aThrowable, aThrowable);
                        ImageSeries reader = getReader(0);
                        if (reader != null) {
                            reader.getChangeNotifier().notifyError(aThrowable);
                        }
                    }

                    public void imageUpdated(IncomingStreamingImage theImage) {
                        // Starting as true makes the streaming image close even when decoding
                        // throws; only a decoder returning false keeps it open. The image is
                        // marked decompressed in every case.
                        boolean shouldClose = true;
                        try {
                            shouldClose =
                                    decoderFor(WaveletSeriesReader.this,
                                            theImage).accept(theImage);
                        } finally {
                            if (shouldClose) {
                                clientOf(WaveletSeriesReader.this).
                                        closeStreamingImage(theImage);
                            }
                            decompressionControllerOf(WaveletSeriesReader.this).
                                    markImageDecompressed(theImage.getImageId());
                        }
                    }

                    public void prepareForDataTransfer() {
                    }

                    public void requireStreaming(boolean aRequireStreaming) {
                        // Marks this reader active or inactive with the stream reader manager.
                        StreamReaderManager.getInstance().setReaderActive(
                                WaveletSeriesReader.this, aRequireStreaming);
                    }

                    public void seriesStreamingComplete() {
                        logTrace("Images have received all requested data," +
                                " disconnecting from WaveletServer");
                        disconnectOf(WaveletSeriesReader.this);
                    }

                    public void sopInstanceInfoComplete(String theSopInstanceUid) {
                        imageSourceOf(WaveletSeriesReader.this).
                                cacheFrameSizes(theSopInstanceUid);
                    }

                    public void bitmapOverlayDataReceived(String theSopInstanceUid, int theFrameNumber, byte[] theData) {
                        trackerOf(WaveletSeriesReader.this).
                                processOverlayData(theSopInstanceUid,
                                theFrameNumber,
                                theData);
                    }
                },
                executor,
                logDebugInfo);
        decompressionController = new WaveletDecompressionController(
                clientManager, StreamingImageTaskExecutor.getInstance());
        boolean success = false;
        try {
            // The series header comes from the client and may throw J2cProtocolException.
            setSeriesWithMatcher(clientManager.getSeriesHeader(),
                    matcherFactory.createMatcher(true));
            createImageSlots();
            // Starts at 1 because startClient already took one reference. With 3 datasets the
            // count goes 1 → 3, one per slot, and the third onDatasetLoaded brings it to 0.
            for (int i = 1; i < getNumberOfDatasets(); ++i) {
                clientManager.incrementReferenceCount();
            }
            // Readers are not created yet, so allImagesReady is false and the fraction is applied,
            // unless the series has no datasets.
            if (seriesValueProvider != null) {
                initCompressionFraction(
                        seriesValueProvider.computeValue(getSeriesHeader()));
            }
            success = true;
        } catch (J2cProtocolException aException) {
            // The numeric code is passed through as given to the client.
            clientManager.requestDisconnect(3,
                    MessageFormat.format("Wavelet client error: {0}", aException.toString()));
            throw aException;
        } finally {
            // success is still false only if something in the try block threw.
            if (!success) {// Exception thrown
                clientManager.decrementReferenceCount();
            }
        }
    }

    /**
     * Builds the manager, takes its first reference and runs it on a thread named like
     * "WaveletSeriesReader-1:" plus the series UID, at priority 4, below Thread.NORM_PRIORITY.
     */
    private void startClient(String seriesInstanceUid,
            WaveletConnectionParameters connectionParams,
            WaveletClientListener listener,
            StreamingImageTaskExecutor executor,
            LogDebugInfo logDebugInfo) {
        clientManager = new WaveletClientManager(DebugManager.getDefault(),
                connectionParams,
                seriesInstanceUid,
                listener,
                executor,
                logDebugInfo);
        // start off with a reference count 1 so that when all datasets complete, we can close the connection
        clientManager.incrementReferenceCount();
        Thread clientThread = new Thread(clientManager);
        String threadName = "WaveletSeriesReader-" + ++threadCounter +
                ":" + seriesInstanceUid;
        clientThread.setName(threadName);
        clientThread.setPriority(threadPriority);
        clientThread.start();
    }

    public WaveletConnectionParameters getConnectionParameters() {
        return clientManager.getConnectionParameters();
    }

    public WaveletClientManager getClientManager() {
        return clientManager;
    }

    /**
     * One slot per dataset, built from the series header and that dataset's image ids.
     */
    private void createImageSlots() throws J2cProtocolException {
        imageSlots = new ImageSlot[getNumberOfDatasets()];
        for (int i = 0; i < imageSlots.length; ++i) {
            imageSlots[i] = SeriesInfoFactory.create(getSeriesHeader(),
                    getImageIdsForDataset(i));
        }
    }

    @Override
    public double getLoadProgress() {
        return clientManager.getDefaultCompressionFraction();
    }

    /**
     * Only seeds the fraction while some dataset lacks a reader or has incomplete images.
     */
    private void initCompressionFraction(double fraction) {
        if (!allImagesReady()) {
            clientManager.initDefaultCompressionFraction(fraction);
        }
    }

    @Override
    public void setLoadProgress(double fraction) {
        // Once all images are ready the client fraction is left alone, but each image's progress
        // is still updated and short ones re-requested.
        if (!allImagesReady()) {
            clientManager.setDefaultCompressionFraction(fraction);
        }
        // In each existing reader, images whose cached data has not reached the fraction are
        // marked unviewed and a QUALITY_REQUEST event is fired for them.
        for (int seriesIdx = 0; seriesIdx < getNumberOfDatasets(); seriesIdx++) {
            ImageSeries reader = getReader(seriesIdx);
            if (reader != null) {
                for (ImageId imageId : (List<ImageId>) getImageIdList(reader.createSeriesHandle())) {
                    updateImageProgress(imageId, fraction);
                    CachedImage imageInfo = reader.getImageData(imageId);
                    if (!CachedImage.hasReachedTarget(imageInfo, fraction)) {
                        reader.setImageViewed(imageId, false);
                        ImageEvent aEvent =
                                new ImageEvent(imageId, ImageUpdateReason.QUALITY_REQUEST);
                        reader.getChangeNotifier().fireImageRequest(aEvent);
                    }
                }
            }
        }
    }

    /**
     * A dataset with no reader yet counts as not ready.
     */
    private boolean allImagesReady() {
        for (int i = 0; i < getNumberOfDatasets(); i++) {
            ImageSeries reader = getReader(i);
            if (reader == null
                    || !reader.areAllImagesComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ImageSeries createReader(DirectoryLock aLock, int aDataset) {

        // Uses the slot built for this dataset in createImageSlots.
        ImageSlot handle = imageSlots[aDataset];
        ImageSeries result = new LockedSeries(aLock, aDataset, this,
                handle);

        // The reader is stored before the completion check so allImagesCopied counts it; then it
        // is published and receives cached sizes, decompression requests and pending overlays.
        putReader(result);
        disconnectIfComplete();
        publishReader(result);
        imageSource.applyCachedSizes(result);
        requestDecompression(result.getImageIds());
        tracker.flushOverlays(result);
        return result;
    }

    private void publishReader(ImageSeries result) {
        ReaderEventDispatcher.getInstance().dispatch(
                MemoryThresholdImageCache.create(result));
    }

    private void disconnectIfComplete() {
        if (allImagesCopied()) {
            logTrace("Images have received all requested data and" +
                    " have all been copied. Disconnecting from WaveletServer");
            disconnect();
        }
    }

    /**
     * True only when every dataset has a reader whose images are all viewed.
     */
    private boolean allImagesCopied() {
        for (int i = 0; i < getNumberOfDatasets(); i++) {
            ImageSeries reader = getReader(i);
            if (reader == null
                    || !reader.areAllImagesViewed()) {
                return false;
            }
        }
        return true;
    }

    public IncomingStreamingImage getStreamingImage(ImageId anId) {
        return clientManager.getStreamingImage(anId);
    }

    // Update what images the wavelet server streams to the client by
    // finding the ids of the images in our work queue.
    private void updateActiveImages() {
        // No client means there is no server to inform, so nothing is sent.
        if (clientManager == null) {
            return;
        }

        // The active set holds each pending image's series header index; pending ids with indexes
        // 4 and 7 give an ActiveImageSet of [4, 7].
        List activeImages = new ArrayList();
        for (ImageId imageId : (List<ImageId>) getTaskQueue().getPendingImageIds()) {
            activeImages.add(new Integer(imageId.getSeriesHeaderIndex()));
        }

        clientManager.setActiveImages(new ActiveImageSet(activeImages));
    }

    private void requestDecompression(Collection aSet) {
        // ImmutableSet.copyOf snapshots the collection and drops duplicates.
        decompressionController.requestDecompressImages(ImmutableSet.copyOf(aSet));
    }

    @Override
    public void unloadImage(ImageId anImageId) {
        requestDecompression(Collections.singletonList(anImageId));
    }

    @Override
    public void prefetchImage(ImageId anImageId) {
        // The reader for the image must exist. An image below full scale is marked unviewed and
        // re-requested; the full image is then requested from the client and its progress recorded
        // at 1.0.
        ImageSeries reader = getReaderForImage(anImageId);
        if (reader.getImageScale(anImageId) < 1.0) {
            reader.setImageViewed(anImageId, false);
            ImageEvent aEvent =
                    new ImageEvent(anImageId, ImageUpdateReason.QUALITY_REQUEST);
            reader.getChangeNotifier().fireImageRequest(aEvent);
        }
        clientManager.requestFullImage(anImageId);
        updateImageProgress(anImageId, 1.0);
    }

    @Override
    public void release() {
        // release resumes the client connection and reload pauses it.
        clientManager.resumeConnection();
    }

    @Override
    public void reload() {
        clientManager.pauseConnection();
    }

    @Override
    public boolean isComplete() {
        // Always reports complete.
        return true;
    }

    @Override
    public boolean supportsPartialLoad() {
        return true;
    }

    /**
     * Returns true while at least one dataset's slot has not been released.
     */
    private boolean anySlotPresent() {
        // Null before createImageSlots runs, or if the constructor failed earlier.
        if (imageSlots == null) {
            return false;
        }
        for (int i = 0; i < getNumberOfDatasets(); ++i) {
            if (imageSlots[i] != null) {
                return true;
            }
        }
        return false;
    }

    private void releaseImageSlot(int aDataset) {
        // Clearing the slot after the decrement makes a repeat call for the same dataset do
        // nothing, so each dataset releases one reference.
        if (imageSlots[aDataset] != null) {
            clientManager.decrementReferenceCount();
            imageSlots[aDataset] = null;
        }
    }

    @Override
    public void onDatasetLoaded(int aDataset) {
        // Synchronized so releasing a slot and checking for the last one act as one step when
        // datasets finish together.
        synchronized (this) {
            releaseImageSlot(aDataset);
            if (!anySlotPresent()) {
                disconnect();
                StreamReaderManager.getInstance().unregisterReader(this);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Reports whether the client still needs its connection.
        return clientManager.isConnectionRequired();
    }

    private void disconnect() {
        clientManager.requestDisconnect(0,
                "Series reader closed by client");
    }

    /**
     * Skips images with no streaming image or whose view state pan X is at least 1.0. Otherwise
     * zoom becomes the bytes requested when that is not negative, else, when zoom is positive,
     * compressed size times fraction: 200,000 × 0.5 gives 100,000.
     */
    private void updateImageProgress(ImageId anImageId, double aFraction) {
        int dataset = getDatasetIndex(anImageId);
        ImageSeries reader = getReader(dataset);
        IncomingStreamingImage streamingImage = getStreamingImage(anImageId);
        if (streamingImage == null) {
            return;
        }

        CachedImage data = reader.getImageData(anImageId);
        ViewTransformState viewState = data.getViewState();

        if (viewState.getPanX() >= 1.0) {
            return;
        }

        double streamBytes = streamingImage.getBytesRequested();
        if (streamBytes >= 0.0) {
            viewState.setZoom(streamBytes);
        } else if (viewState.getZoom() > 0) {
            viewState.setZoom(data.getCompressedSize() * aFraction);
        }
    }

    @Override
    public boolean loadDataset(Object aDirectory,
            Set aVisibleImages,
            SeriesPriorityState aPriority,
            boolean aFromStartup) {
        // A request already queued with the same directory, visible images and priority returns
        // false and changes nothing.
        if (getTaskQueue().isQueued(aDirectory, aVisibleImages, aPriority)) {
            return false;
        }
        getTaskQueue().enqueue(aDirectory, aVisibleImages, aPriority, aFromStartup);
        // The active set is recomputed from the queue so the server streams the newly pending
        // images, and the visible ones are sent for decompression.
        updateActiveImages();
        requestDecompression(aVisibleImages);
        return true;
    }

    public void reportVolumeError(Throwable aThrowable) {

        // Logs at most once per interval: last logged at 10,000 ms, an error at 50,000 is dropped
        // and one at 70,000 is logged; dropped errors are not counted.
        long currentTime = System.currentTimeMillis();
        if (currentTime >= lastErrorTime + errorLogIntervalMs) {
            lastErrorTime = currentTime;
            logError(MessageFormat.format("Error updating volume image {0}",
                    aThrowable), aThrowable);
        }
    }

    private ImageUpdateFilter createDecoder(IncomingStreamingImage theImage) {
        // JPEG images go to JpegStreamHandler and any other format to ImageQualityUpdater.
        if (theImage.getImageFormat() == ImageFormat.JPEG) {
            return new JpegStreamHandler(this);
        } else {
            return new ImageQualityUpdater(this);
        }
    }

    /**
     * The lookup reads clientManager at call time, so it can be built before startClient creates
     * the client.
     */
    private StreamingImageLookup createImageProvider() {
        return new StreamingImageLookup() {
            public IncomingStreamingImage getImage(ImageId theId) {
                return WaveletSeriesReader.this.getStreamingImage(theId);
            }
        };
    }

    /**
     * These static accessors let the listener created in the constructor reach this reader's
     * fields and disconnect through a reader reference.
     */
    public static ImageUpdateFilter decoderFor(WaveletSeriesReader reader, IncomingStreamingImage theImage) {
        return reader.createDecoder(theImage);
    }

    public static WaveletClientManager clientOf(WaveletSeriesReader reader) {
        return reader.clientManager;
    }

    public static WaveletDecompressionController decompressionControllerOf(WaveletSeriesReader reader) {
        return reader.decompressionController;
    }

    public static CompressedSizeCache imageSourceOf(WaveletSeriesReader reader) {
        return reader.imageSource;
    }

    public static BitmapOverlayProcessor trackerOf(WaveletSeriesReader reader) {
        return reader.tracker;
    }

    public static void disconnectOf(WaveletSeriesReader reader) {
        reader.disconnect();
    }
}

package com.syrobex.lib.waveletclient;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.ActiveImageSet;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.j2cprotocol.J2cInconsistentDataException;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.J2cSeriesWithoutImageDataException;
import com.syrobex.lib.logging.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>WaveletClientManager manages the connection between the server and client(s).
 * The thread needs to start by running {@link WaveletClientManager#run}. The WaveletClientManager can be shared
 * between clients using methods {@link WaveletClientManager#incrementReferenceCount} and
 * {@link WaveletClientManager#decrementReferenceCount}. When the last reference is decremented, the manager is
 * closed.
 * </p>
 * <p> The WaveletClientManager is responsible for managing reconnects to the server.</p>
 *  */
public class WaveletClientManager implements Runnable {
    private static final long IMAGE_UPDATE_POLL_INTERVAL = 1000;
    private static final int MAX_SERIES_HEADER_WAIT_TIME = 10 * 60 * 1000;

    private final WaveletConnectionParameters mConnectionParameters;
    private final WaveletClientListener mWaveletClientListener;
    private final StreamingImageTaskExecutor mStreamingImageTaskExecutor;
    private final String mSeriesUid;

    private volatile SeriesHeader mSeriesHeader;
    private volatile StreamingSeries mStreamingSeries = new InterimStreamingSeries();
    private SetMultimap<String, ImageId> mSopInstanceToPendingImageInfos;

    private final AtomicBoolean mIsOpen = new AtomicBoolean(true);
    private final AtomicInteger mReferenceCounter = new AtomicInteger(0);

    private final ErrorAccumulator mErrorAccumulator = new ErrorAccumulator();
    private final PauseControl mPauseControl = new PauseControl();

    private volatile ProxyClient mProxyClient;
    private volatile WaveletClient mWaveletClient;

    private volatile double mDefaultCompressionFraction = 1.0;
    private volatile ActiveImageSet mActiveImages = createMinimalActiveImageSet();

    private volatile J2cProtocolException mInitialConnectionException = null;

    /*
     * Keeps track of whether we need to keep open a (pooled) wavelet connection to the server.
     */
    private volatile boolean mNeedConnection = true;

    /*
     * Set to true by disconnectAndReconnect() to force reconnect.
     */
    private volatile boolean mHasToReconnect = false;

    private final Set mRequestedFullImageIds = Collections.synchronizedSet(new HashSet());

    private final LogDebugInfo mDebugInfo;

    private final PrefixLog mPrefixLog;

    /**
     * Creates WaveletClientManager without creating the thread or running the code.
     *
     * @param debug
     *            if debug provided it will be prefixed with the debug info provided in the debugInfo (only when really needed).
     * @param connectionParameters
     *            The endpoint to connect with and the data source location
     * @param seriesUid
     *            The series UID of the study to download
     * @param waveletClientListener
     *            The client listener.
     * @param streamingImageTaskExecutor
     *            The executor for streaming tasks.
     * @param debugInfo
     *            The information associated to the running log, good for finding logs easilly
     */
    public WaveletClientManager(Debug debug, WaveletConnectionParameters connectionParameters, String seriesUid,
        WaveletClientListener waveletClientListener, StreamingImageTaskExecutor streamingImageTaskExecutor,
        LogDebugInfo debugInfo) {
        if (waveletClientListener == null) {
            throw new IllegalArgumentException("waveletClientListener should not be null");
        }
        mSeriesUid = seriesUid;
        mDebugInfo = debugInfo;
        mStreamingImageTaskExecutor = streamingImageTaskExecutor;
        mPrefixLog = new PrefixLog(debug, mDebugInfo.getPrefix());
        mWaveletClientListener = waveletClientListener;
        mConnectionParameters = connectionParameters;
    }

    /**
     * Event notifying that the server just connected and we are about to start reading the series header and other
     * header data.
     */
    public void prepareForDataTransfer() {
        mWaveletClientListener.prepareForDataTransfer();
    }

    /**
     * Sets the series header received from the server. Notifies any waiting threads
     *
     * @param seriesHeader
     *            The current series header received from the server
     * @throws J2cProtocolException
     *             if an exception occurs while setting the series header
     */
    public synchronized void setSeriesHeader(SeriesHeader seriesHeader) throws J2cProtocolException {
        try {
            // A repeated header, such as the one sent on reconnect, must describe the same images
            // as the stored one; validation runs before anything is replaced, so a rejected header
            // leaves the previous state intact.
            validateSeriesHeader(seriesHeader);

            // The new wavelet client inherits the pause balance counted while no client was
            // attached.
            mPauseControl.restorePauseState(mWaveletClient);

            mSeriesHeader = seriesHeader;

            // Rebuilt on every header, so each SOP instance again waits for all of its images
            // after a reconnect.
            mSopInstanceToPendingImageInfos = createPendingStreamingImageMap(seriesHeader);

            initStreamingSeries(ImmutableSet.copyOf(seriesHeader.getImageIds()));
        } catch (SeriesHeaderMissingValueException e) {
            throw new J2cProtocolException(e);
        } finally {
            // Waiters in getSeriesHeader are woken even when validation fails, so a rejected
            // header does not leave them sleeping until the timeout.
            notifyAll();
        }
    }

    private SetMultimap<String, ImageId> createPendingStreamingImageMap(SeriesHeader seriesHeader) {
        SetMultimap<String, ImageId> seriesPendingStreamingImages = HashMultimap.create();
        for (ImageId imageId : seriesHeader.getImageIds()) {
            seriesPendingStreamingImages.put(seriesHeader.getImageSopInstanceUid(imageId), imageId);
        }
        return seriesPendingStreamingImages;
    }

    /**
     * Validate that the new series header is consistent with the previously stored series header.
     */
    private void validateSeriesHeader(SeriesHeader newHeader) throws J2cProtocolException,
        SeriesHeaderMissingValueException {
        // The first header has nothing to compare against and is always accepted.
        if (mSeriesHeader == null) {
            return;
        }

        // check number of images to be rendered
        else if (mSeriesHeader.getNumberOfImages() != newHeader.getNumberOfImages()) {
            throw new J2cInconsistentDataException("Number of images has changed from "
                + mSeriesHeader.getNumberOfImages() + " to " + newHeader.getNumberOfImages());
        }

        // Check SOP instance UIDs, rows, columns, and photometric interpretations for each image
        int numberOfImages = mSeriesHeader.getNumberOfImages();
        // Images are compared by index, so a reordering on the server counts as a change even with
        // the same set of UIDs.
        for (int i = 0; i < numberOfImages; ++i) {
            String oldSopInstanceUid = mSeriesHeader.getImageSopInstanceUid(i);
            String newSopInstanceUid = newHeader.getImageSopInstanceUid(i);
            if (!oldSopInstanceUid.equals(newSopInstanceUid)) {
                throw new J2cInconsistentDataException("SOP instance UID at index " + i + " changed from "
                    + oldSopInstanceUid + " to " + newSopInstanceUid);
            }

            int oldColumns = mSeriesHeader.getImageColumns(i);
            int oldRows = mSeriesHeader.getImageRows(i);
            int newColumns = newHeader.getImageColumns(i);
            int newRows = newHeader.getImageRows(i);
            if (oldColumns != newColumns || oldRows != newRows) {
                throw new J2cInconsistentDataException("Size of image " + i + " changed from " + oldColumns + "x"
                    + oldRows + " to " + newColumns + "x" + newRows);
            }

            String oldPhotometricInterpretation = mSeriesHeader.getImagePhotometricInterpretation(i);
            String newPhotometricInterpretation = newHeader.getImagePhotometricInterpretation(i);
            if (!oldPhotometricInterpretation.equals(newPhotometricInterpretation)) {
                throw new J2cInconsistentDataException("Photometric interpretation of image " + i + " changed from "
                    + oldPhotometricInterpretation + " to " + newPhotometricInterpretation);
            }
        }
    }

    /**
     * Returns the series header, waiting for it to be received from the server if necessary.
     *
     * @return the header of series to download
     * @throws J2cProtocolException
     *             if an exception occurs while retrieving the series header
     */
    public synchronized SeriesHeader getSeriesHeader() throws J2cProtocolException {
        long startTime = System.currentTimeMillis();

        // The loop only exits once a header is set, on a recorded connection failure or after ten
        // minutes in total; an interrupt restarts the wait and keeps the original start time, so
        // the deadline is not extended.
        while (mSeriesHeader == null) {
            try {
                if (mInitialConnectionException != null) {
                    throw mInitialConnectionException;
                }

                long currentWaitTime = System.currentTimeMillis() - startTime;
                if (currentWaitTime >= MAX_SERIES_HEADER_WAIT_TIME) {
                    throw new J2cProtocolException("Wavelet client timeout after " + currentWaitTime / 1000.0
                        + " seconds " + "(connection parameters: " + mConnectionParameters + ")");
                }
                // Waits only for the time left, e.g. after 4 minutes of waiting the next wait is
                // at most 6 minutes; setSeriesHeader and setInitialConnectionException wake it
                // early.
                wait(MAX_SERIES_HEADER_WAIT_TIME - currentWaitTime);
            } catch (InterruptedException ie) {
                // safe to ignore, loop around.
            }
        }

        return mSeriesHeader;
    }

    /**
     * Returns the current default compression fraction.
     *
     * @return the current default compression fraction
     */
    public double getDefaultCompressionFraction() {
        return mDefaultCompressionFraction;
    }

    /**
     * Creates a new streaming image to represent the given image in the streaming series.
     *
     * @param imageFormat
     *            the image format
     * @param imageId
     *            to create
     * @param bitmapLength
     *            the length of the bitmap data
     * @param imageBitmap
     *            the image bitmap
     * @throws J2cProtocolException
     *             if an exception occurs while creating the image
     */
    public void createStreamingImage(ImageFormat imageFormat, ImageId imageId, long bitmapLength,
        ImmutableMap imageBitmap) throws J2cProtocolException {
        try {
            boolean fullQuality = mRequestedFullImageIds.contains(imageId);
            ImageSampleModel sampleModel = createImageSampleModel(imageId);
            mStreamingSeries.createImage(imageFormat, imageId, sampleModel, bitmapLength, imageBitmap, fullQuality);


            notifyIfSopInstanceInfoComplete(imageId);
        } catch (StreamingImageException e) {
            throw new J2cProtocolException(e);
        }
    }

    /**
     * Creates image sample model.
     *
     * @param imageId
     *            the ImageId to create.
     */
    private ImageSampleModel createImageSampleModel(ImageId imageId) {
        return ImagingDicomUtils.createImageSampleModel(mSeriesHeader.getValueAccessor(imageId));
    }

    /**
     * Fires sopInstanceInfoComplete once the last pending image of a SOP instance arrives; an
     * image delivered twice fails the check below instead of firing the event again.
     */
    private void notifyIfSopInstanceInfoComplete(ImageId imageId) {
        String sopInstanceUid = mSeriesHeader.getImageSopInstanceUid(imageId);
        checkExpectedPendingImage(sopInstanceUid, imageId);
        mSopInstanceToPendingImageInfos.remove(sopInstanceUid, imageId);
        if (!mSopInstanceToPendingImageInfos.containsKey(sopInstanceUid)) {
            mWaveletClientListener.sopInstanceInfoComplete(sopInstanceUid);
        }
    }

    private void checkExpectedPendingImage(String sopInstanceUid, ImageId imageId) {
        if (!mSopInstanceToPendingImageInfos.containsEntry(sopInstanceUid, imageId)) {
            throw new IllegalStateException("Expected entry in pending streaming image map for SopInstance="
                + sopInstanceUid + " and ImageId=" + imageId);
        }
    }

    /**
     * Returns all the streaming images for this series.
     *
     * @return the streaming images of the current streaming series
     */
    public Iterable getStreamingImages() {
        return mStreamingSeries.getImages();
    }

    @VisibleForTesting
    public void initStreamingSeries(ImmutableSet imageIds) throws J2cProtocolException {
        // Replacing the series is refused when the image count changes; an old series reporting
        // zero images, as a fresh interim series may, accepts any count.
        checkSeriesConsistency(mStreamingSeries, imageIds);
        // The old images are closed and waited for before the new series becomes visible, so no
        // image belongs to two series at once.
        mStreamingSeries.closeImagesAndWait();
        mStreamingSeries = new DefaultStreamingSeries(imageIds, new DefaultStreamingImageFactory(),
            mStreamingImageTaskExecutor, mWaveletClientListener, this, mPrefixLog);
    }

    private static void checkSeriesConsistency(StreamingSeries oldStreamingSeries, ImmutableSet imageIds)
        throws J2cInconsistentDataException {
        int oldNumberOfImages = oldStreamingSeries.getSeriesTotalImageCount();
        if (oldNumberOfImages > 0 && oldNumberOfImages != imageIds.size()) {
            throw new J2cInconsistentDataException("Number of images has changed on the server from "
                + oldStreamingSeries.getSeriesTotalImageCount() + " to " + imageIds.size());
        }
    }

    /**
     * Returns the streaming image for the given image ID.
     */
    public IncomingStreamingImage getStreamingImage(ImageId imageId) {
        return mStreamingSeries.getImage(imageId);
    }

    /**
     * Request wavelet download of the full quality image.
     */
    public void requestFullImage(ImageId imageId) {
        // Recorded before the reconnect so that images created by the next session see the request
        // in createStreamingImage.
        mRequestedFullImageIds.add(imageId);
        mStreamingSeries.invalidate();
        disconnectAndReconnect("Increase image quality");
    }

    /**
     * Initializes the default compression fraction for the server to use in subsequent reconnects. If a wavelet session
     * is already in place, the new fraction is passed on to it.
     *
     * @param defaultCompressionFraction
     *            the new default compression fraction to use
     * @return true if the compression fraction was actually set, false otherwise
     */
    public boolean initDefaultCompressionFraction(double defaultCompressionFraction) {
        // Fractions at or above 1.0 are clamped to 1.0; if the current value is already at least
        // 1.0 nothing changes and false is returned, e.g. 1.5 after 1.0 returns false, 1.5 after
        // 0.5 stores 1.0.
        if (defaultCompressionFraction >= 1.0) {
            if (mDefaultCompressionFraction >= 1.0) {
                return false;
            }
            defaultCompressionFraction = 1.0;
        }

        mDefaultCompressionFraction = defaultCompressionFraction;
        WaveletClient waveletClientToUpdate = mWaveletClient;
        if (waveletClientToUpdate != null) {
            waveletClientToUpdate.setDefaultCompressionFraction(mDefaultCompressionFraction);
        }

        return true;
    }

    /**
     * Updates the default compression fraction to be used by the server in subsequent reconnects. If the fraction
     * increases while a wavelet session is in place, the session is disconnected and reconnected. The
     * requireConnection() method is always called afterwards.
     *
     * @param defaultCompressionFraction
     *            the new default compression fraction to use
     */
    public void setDefaultCompressionFraction(double defaultCompressionFraction) {
        try {
            double oldCompressionFraction = mDefaultCompressionFraction;
            if (!initDefaultCompressionFraction(defaultCompressionFraction)) {
                return;
            }

            // Only a higher fraction forces a reconnect; a lower one is just passed to the running
            // client.
            if (mWaveletClient != null && oldCompressionFraction < mDefaultCompressionFraction) {
                mStreamingSeries.invalidate();
                disconnectAndReconnect("Change default compression fraction");
            }
        } finally {
            // Runs even after an early return, so every call leaves a connection requested.
            requireConnection(true);
        }
    }

    /**
     * Forces a complete wavelet client reconnect.
     */
    private void disconnectAndReconnect(String message) {
        // Setting the flag and the disconnect together under the lock means checkForReconnect
        // cannot see the flag without the disconnect already requested.
        synchronized (this) {
            mHasToReconnect = true;
            requestDisconnect(0, message);
        }
    }

    /**
     * Keep connection open or close it.
     *
     * @param needConnection
     *            Whether the waveletClientManager needs a wavelet connection to the server.
     */
    private synchronized void requireConnection(boolean needConnection) {
        this.mNeedConnection = needConnection;
        if (needConnection) {
            notifyAll();
        }
        mWaveletClientListener.requireStreaming(needConnection);
    }

    /**
     * Close the specified streaming image.
     *
     * @param image
     *            the <code>IncomingStreamingImage</code> to close.
     */
    public void closeStreamingImage(IncomingStreamingImage image) {
        mStreamingSeries.closeImage(image);
    }

    /**
     * Tells the server which images are displayed.
     *
     * @param activeImages
     *            the active image set to use.
     */
    public void setActiveImages(ActiveImageSet activeImages) {

        ActiveImageSet oldActiveImages = getActiveImages();
        // An unchanged image set does not resend the request to the server.
        if (oldActiveImages != null && oldActiveImages.imagesMatch(activeImages)) {
            return;
        }
        // Null or empty sets fall back to the first image, so the server always has at least one
        // active image.
        if (activeImages == null || activeImages.size() == 0) {
            mActiveImages = createMinimalActiveImageSet();
        } else {
            mActiveImages = activeImages;
        }
        WaveletClient waveletClientToUpdate = mWaveletClient;
        if (waveletClientToUpdate != null) {
            waveletClientToUpdate.setActiveImages();
        }
    }

    /**
     * Retrieves the active images.
     *
     * @return All the active images.
     */
    public ActiveImageSet getActiveImages() {
        return mActiveImages;
    }

    /**
     * Increment reference counter.
     */
    public void incrementReferenceCount() {
        mReferenceCounter.incrementAndGet();
    }

    /**
     * Releases a reference counter and if it reaches zero, closes the manager and associated objects.
     */
    public void decrementReferenceCount() {
        // If the reference counter hits 0 then it is ok to close
        if (mReferenceCounter.decrementAndGet() <= 0) {
            // Reaching zero or below closes the manager; close itself runs at most once.
            close();
        }
    }

    private int getReferenceCounter() {
        return mReferenceCounter.get();
    }

    /**
     * Signal the manager to close. This is the the equivalent to deleting the objects. The object won't be able to do
     * any action after that.
     */
    private void close() {
        // Only the first call closes; later calls return immediately.
        if (!mIsOpen.compareAndSet(true, false)) {
            return;
        }
        closeStreamingImages();

        closeWaveletClient();
    }

    private void closeStreamingImages() {
        mStreamingSeries.closeImages();
    }

    /**
     * This method is a procedure that starts the wavelet connection and manages it. It will continuously retry to
     * connect if it get disconnected.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        trace("Starting WaveletClientManager with protocol version " + Association.getProtocolVersionString());

        // The wavelet connectionThread is now running so get a reference from the permanent object.
        incrementReferenceCount();

        boolean startConnection = true;

        // Wait for all references to be freed before leaving the method.
        // The entity needs to be reconnected to be useful.
        while (getReferenceCounter() > 1) {
            // Once connectAndService returns false, no new connection is attempted; only a
            // reconnect request, which does not reset startConnection, leads to requireConnection
            // again.
            if (startConnection && mNeedConnection) {
                // connectAndService() returns true if its OK to reconnect
                startConnection = connectAndService();
            } else {
                // If the connection is waiting for a pause, check whether we have to reconnect (clearing the flag)
                if (checkForReconnect()) {
                    // If we have to reconnect, do it immediately
                    continue;
                }
            }
            synchronized (this) {
                try {
                    // waiting to start the next connection or for objects to be freed
                    wait(IMAGE_UPDATE_POLL_INTERVAL);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Remove the thread reference after the wavelet connection thread has closed.
        // Only the original objects should remain.
        decrementReferenceCount();

        trace("Ending WaveletClientManager");
    }

    /**
     * Check if we need to immediately reconnect, and if so, do it.
     *
     * @return true if a reconnect was requested and was therefore initiated
     */
    private boolean checkForReconnect() {
        synchronized (this) {
            if (mHasToReconnect) {
                mHasToReconnect = false;
                requireConnection(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Initiates and keeps the connection thread open.
     *
     * @return true if its OK to attempt another connection. False in the case of a fatal error that should not be
     *         retried.
     */
    private boolean connectAndService() {
        Throwable throwable = null;
        boolean seriesWithoutImageData = false;
        try {
            connectWaveletClient();

            mWaveletClient.serviceAssociation();

            // check if the server disconnected due to a processing error
            DisconnectMessage disconnectMessage = getDisconnectMessage();
            // Status 6 is treated as a series without image data: the failure is recorded for
            // header waiters, the connection is no longer required and no retry follows.
            if (disconnectMessage != null && disconnectMessage.getStatus() == 6) {
                setInitialConnectionException(new J2cSeriesWithoutImageDataException(disconnectMessage.getDescription()));
                requireConnection(false);
                seriesWithoutImageData = true;
            } else if (disconnectMessage != null && disconnectMessage.getStatus() != 0) {
                throw new J2cProtocolException(disconnectMessage.getDescription());
            } else {
                requireConnection(false);
            }
        } catch (Throwable t) {
            throwable = t;
        }

        // the client is closed before the outcome is evaluated
        closeWaveletClient();

        if (seriesWithoutImageData) {
            return false;
        }
        return retryConnectionOnException(throwable);
    }

    private boolean retryConnectionOnException(Throwable throwable) {
        // Failures before any header arrives are handed to getSeriesHeader callers so they stop
        // waiting.
        if (throwable != null && mSeriesHeader == null) {
            setInitialConnectionException(throwable);
        }

        // Errors while no connection is wanted, such as after a deliberate disconnect, are not
        // counted and reset the accumulator.
        if (throwable != null && mNeedConnection) {
            mPrefixLog.error("Exception in wavelet connection: " + throwable.getMessage(), throwable);
            mErrorAccumulator.addError(throwable);

            // Inconsistent data ends the thread at once; other errors only after the accumulator
            // limit.
            if (mErrorAccumulator.reachedLimit() || throwable instanceof J2cInconsistentDataException) {
                // Errors should only be displayed when they keep happening. Not if
                // the user closed the window.
                mWaveletClientListener.reportError(mErrorAccumulator.getLastError());

                // we reached the max amount of errors, exit the thread.
                return false;
            }
        } else {
            // reset the ErrorAccumulator
            mErrorAccumulator.reset();
        }
        return true;
    }

    private void connectWaveletClient() throws J2cProtocolException {
        trace("Making wavelet connection: " + mConnectionParameters);

        mProxyClient = new ProxyClient(mConnectionParameters);
        mProxyClient.connect();

        // update proxy type on the connection parameters
        mConnectionParameters.setProxyType(mProxyClient.getConnectionParameters().getProxyType());

        mWaveletClient = new WaveletClient(this, mProxyClient, mSeriesUid, mStreamingImageTaskExecutor, mDebugInfo);
        mWaveletClient.setDebug(mPrefixLog);
        // A new client gets the current fraction and active images, since changes made while
        // disconnected were not sent anywhere.
        mWaveletClient.setDefaultCompressionFraction(mDefaultCompressionFraction);
        mWaveletClient.setActiveImages();
    }

    private void closeWaveletClient() {
        trace("Closing wavelet connection: " + mConnectionParameters);

        // Fields are read once into locals because other threads may clear or replace them
        // meanwhile.
        WaveletClient waveletClientToClose = mWaveletClient;
        ProxyClient proxyClientToClose = mProxyClient;

        if (waveletClientToClose != null) {
            waveletClientToClose.close();
        }
        if (proxyClientToClose != null) {
            proxyClientToClose.close();
        }

        mWaveletClient = null;
        mProxyClient = null;
        // Later pause and resume calls only count until restorePauseState attaches the next
        // client.
        mPauseControl.clearWaveletClient();
    }

    private synchronized void setInitialConnectionException(Throwable throwable) {
        if (throwable instanceof J2cProtocolException) {
            mInitialConnectionException = (J2cProtocolException) throwable;
        } else {
            mInitialConnectionException = new J2cProtocolException("Exception thrown in wavelet thread", throwable);
        }
        notifyAll();
    }

    public void resumeConnection() {
        mPauseControl.resumeConnection();
    }

    public void pauseConnection() {
        mPauseControl.pauseConnection();
    }

    // get the disconnect message
    private DisconnectMessage getDisconnectMessage() {
        WaveletClient waveletClientToCheck = mWaveletClient;
        if (waveletClientToCheck != null) {
            return waveletClientToCheck.getDisconnectMessage();
        }
        return null;
    }

    // set the disconnect message
    public void requestDisconnect(int status, String description) {
        requireConnection(false);
        // pass disconnect message to wavelet client
        WaveletClient waveletClientToDisconnect = mWaveletClient;
        // Without a client only the connection requirement changes; there is nothing to
        // disconnect.
        if (waveletClientToDisconnect == null) {
            return;
        }
        waveletClientToDisconnect.setDisconnectMessage(new DisconnectMessage(status, description));
    }

    public WaveletConnectionParameters getConnectionParameters() {
        return mConnectionParameters;
    }

    /**
     * Called by the waveletClient after all data have been received/decoded.
     */
    public void allRequestedDataReceived() {
        if (mStreamingSeries.isStreamingComplete()) {
            requireConnection(false);
        }
    }

    public void bitmapOverlayDataReceived(String sopInstanceUid, int bitsAllocated, byte[] overlayData) {
        mWaveletClientListener.bitmapOverlayDataReceived(sopInstanceUid, bitsAllocated, overlayData);
    }

    public boolean isConnectionRequired() {
        return mNeedConnection;
    }

    /**
     * Builds an <code>ActiveImageSet</code> that includes the first image only.
     *
     * @return the active image set
     */
    private static ActiveImageSet createMinimalActiveImageSet() {
        // Index 0 stands for the first image of the series.
        return new ActiveImageSet(Arrays.asList(0));
    }

    /**
     * Handles an exception that occurred within the task executor. The wavelet client gets the exception first;
     * if it does not take it, the exception is reported to the listener.
     *
     * @param throwable
     *            The exception from a TaskExecutor
     */
    public void handleTaskExecutorException(Throwable throwable) {
        WaveletClient waveletClientToCheck = mWaveletClient;
        // A null client, or one that refuses the exception, sends it straight to the listener.
        if (waveletClientToCheck == null || !waveletClientToCheck.setTaskExecutorException(throwable)) {
            // the exception was not set on the wavelet client, only report the exception directly
            mWaveletClientListener.reportError(throwable);
        }
    }

    /**
     * Allows clients to print trace messages, prefixed with debuginfo if it was set. Debuginfo should usually give more
     * information about a wavelet session so we can match the client and server traces.
     *
     * @param message
     *            to be logged if log level is correct.
     */
    public void trace(String message) {
        mPrefixLog.trace(message);
    }

    /**
     * Counts errors and reports the limit as reached after 3 errors spread over more than 20 seconds. This assumes
     * that this thread will retry the connection under some delay/conditions.
     */
    private class ErrorAccumulator {
        private final int mErrorThreshold = 3;
        private final long mMinimumTime = 20000; // 20 seconds
        private List mErrorList = new ArrayList<Throwable>();
        private long mStartTime;

        /**
         * Reset the error count and the time since last error.
         */
        public synchronized void reset() {
            mErrorList.clear();
        }

        /**
         * Adds one error.
         */
        public synchronized void addError(Throwable throwable) {
            mErrorList.add(throwable);
            // The timer starts at the first error after a reset and is not moved by later ones.
            if (mErrorList.size() == 1) {
                mStartTime = System.currentTimeMillis();
            }
        }

        /**
         * Compares number of errors with the errorThreshold and time with the minimum time.
         *
         * @return True if error threshold is reached and the minimum Time or more has elapsed since the first error.
         */
        public synchronized boolean reachedLimit() {
            return (mErrorList.size() >= mErrorThreshold)
                && (System.currentTimeMillis() - mStartTime > mMinimumTime);
        }

        /**
         * Only valid after at least one addError; an empty list throws.
         */
        public synchronized Throwable getLastError() {
            return (Throwable) mErrorList.get(mErrorList.size() - 1);
        }
    }

    /**
     * Counts pauses minus resumes so a wavelet client attached later can be brought to the same
     * state.
     */
    private class PauseControl {
        private int mPauseCounter = 0;
        private WaveletClient mWaveletClient = null;

        private void pauseConnection() {
            WaveletClient waveletClientToPause;
            synchronized (this) {
                // The count changes even with no client attached, so calls made between sessions
                // are not lost.
                ++mPauseCounter;

                waveletClientToPause = mWaveletClient;
            }
            // The client is called outside the lock so a slow pause cannot block other counting
            // calls.
            if (waveletClientToPause != null) {
                waveletClientToPause.pause();
            }
        }

        public void resumeConnection() {
            WaveletClient waveletClientToResume;
            synchronized (this) {
                --mPauseCounter;

                waveletClientToResume = mWaveletClient;
            }
            if (waveletClientToResume != null) {
                waveletClientToResume.resume();
            }
        }

        private void restorePauseState(WaveletClient waveletClient) {
            if (waveletClient == null) {
                return;
            }
            int currentCount;
            synchronized (this) {
                mWaveletClient = waveletClient;
                currentCount = mPauseCounter;
            }

            // Replays the net count, e.g. 2 pauses and 1 resume give one pause; a negative balance
            // replays resumes.
            if (currentCount > 0) {
                for (int i = 0; i < currentCount; ++i) {
                    waveletClient.pause();
                }
            } else if (currentCount < 0) {
                for (int i = 0; i < -currentCount; ++i) {
                    waveletClient.resume();
                }
            }
        }

        private void clearWaveletClient() {
            synchronized (this) {
                mWaveletClient = null;
            }
        }
    }

}

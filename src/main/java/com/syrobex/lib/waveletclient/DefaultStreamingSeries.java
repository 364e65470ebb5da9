/*
 * Tracks one series of incoming streaming images. It creates each image through the factory,
 * registers it with the shared task executor, and turns executor update callbacks into listener
 * events. Creating, closing and the completeness query are bound by checkThread to the
 * constructing thread, while update callbacks can run on other threads, so shared state lives in
 * concurrent maps and atomic flags. seriesStreamingComplete fires at most once, after every id
 * from the constructor has reported complete. No events are sent after invalidate or after any
 * task reports an exception.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultStreamingSeries implements StreamingSeries {

    /**
     * Holds the images created so far, keyed by ImageId. It can hold fewer entries than the series
     * total until every image has been created.
     */
    private final ConcurrentMap mStreamingImages = new ConcurrentHashMap();
    private final StreamingImageFactory mImageFactory;
    private final StreamingImageTaskExecutor mImageTaskExecutor;
    private final StreamingImageTaskExecutorListener mTaskExecutorListener;
    private final WaveletClientManager mWaveletClientManager;

    /**
     * This count is fixed from the size of the constructor's id set. isStreamingComplete compares
     * the number of created images against it.
     */
    private final int mSeriesTotalImageCount;
    /**
     * Holds the ids whose images have not yet reported streaming complete. It starts with every id
     * and only shrinks.
     */
    private final IncompleteStreamingImageSet mIncompleteStreamingImageIds;
    private final PrefixLog mPrefixLog;

    /**
     * Set once seriesStreamingComplete has been fired, so later updates cannot fire it again.
     */
    private final AtomicBoolean mFiredSeriesStreamingComplete = new AtomicBoolean(false);
    /**
     * This latch turns true the first time any image's work queue reports an exception. From then
     * on, every notification for the whole series is suppressed.
     */
    private final AtomicBoolean mSeriesExceptionOccurred = new AtomicBoolean(false);
    /**
     * Cleared by invalidate, and nothing sets it back to true. While it is false, notifyListeners
     * returns at once.
     */
    private final AtomicBoolean mIsValid = new AtomicBoolean(true);

    /**
     * Records the thread that constructed the series. Every method that calls checkThread must run
     * on it.
     */
    private final Thread mThreadContext;

    public DefaultStreamingSeries(ImmutableSet imageIds, StreamingImageFactory imageFactory,
            StreamingImageTaskExecutor imageTaskExecutor,
            WaveletClientListener waveletClientListener, WaveletClientManager waveletClientManager,
            PrefixLog prefixLog) {
        mThreadContext = Thread.currentThread();
        mImageFactory = imageFactory;
        mImageTaskExecutor = imageTaskExecutor;
        mTaskExecutorListener = createTaskExecutorListener(waveletClientListener);
        mWaveletClientManager = waveletClientManager;
        mSeriesTotalImageCount = imageIds.size();
        // With an empty id set, the incomplete set starts empty, so the first image update fires
        // seriesStreamingComplete.
        mIncompleteStreamingImageIds = new IncompleteStreamingImageSet(imageIds);
        mPrefixLog = prefixLog;
    }

    @Override
    public int getSeriesTotalImageCount() {
        return mSeriesTotalImageCount;
    }

    @Override
    public void createImage(ImageFormat format, ImageId imageId, ImageSampleModel imageSampleModel, long totalImageSizeInBytes,
            ImmutableMap dicomTags, boolean autoActivate) throws StreamingImageException {
        checkThread();

        IncomingStreamingImage image = mImageFactory.createImage(format, imageId, imageSampleModel,
            totalImageSizeInBytes, dicomTags, mWaveletClientManager);
        // The image is registered with the executor, and asked for its full data when autoActivate
        // is set, before it is added to mStreamingImages. Until the put, getImage returns an
        // InterimStreamingImage for this id.
        mImageTaskExecutor.registerImage(image, mTaskExecutorListener);
        if (autoActivate) {
            image.requestFullImage();
        }
        // The key is the id the image reports, not the id argument. A second create for the same
        // id replaces the earlier map entry without closing it.
        mStreamingImages.put(image.getImageId(), image);
    }

    @Override
    public IncomingStreamingImage getImage(ImageId imageId) {
        IncomingStreamingImage image = (IncomingStreamingImage) mStreamingImages.get(imageId);
        if (image != null) {
            return image;
        }
        // An unknown id gets a fresh InterimStreamingImage that is not stored, so repeated calls
        // return distinct objects.
        return new InterimStreamingImage(imageId);
    }

    @Override
    public ImmutableList getImages() {
        // Returns a snapshot copy; images created later are not reflected in it.
        return ImmutableList.copyOf(mStreamingImages.values());
    }

    @Override
    public void closeImage(IncomingStreamingImage image) {
        // Closing is queued rather than done here, so the image can still be open when this
        // returns. A failure is logged by the handler, not thrown to the caller.
        StreamingImageCloseTask task = new StreamingImageCloseTask(image, createExceptionHandler(image));
        mImageTaskExecutor.addTask(task);
    }

    @Override
    public void closeImages() {
        checkThread();
        if (mStreamingImages.isEmpty()) {
            return;
        }

        mPrefixLog.trace("Closing images");
        // Images stay in the map after they are closed. Only their released state changes, and
        // waitForImagesToClose polls that state.
        for (IncomingStreamingImage image : (Collection<IncomingStreamingImage>) mStreamingImages.values()) {
            closeImage(image);
        }
    }

    @Override
    public void closeImagesAndWait() {
        checkThread();

        closeImages();
        waitForImagesToClose();
    }

    private void waitForImagesToClose() {
        // Poll every millisecond to give other threads time to close the images.
        while (!allStreamingImagesClosed()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    private boolean allStreamingImagesClosed() {
        // With no images the wait ends at once, which matches closeImages doing nothing in that
        // case.
        if (mStreamingImages.isEmpty()) {
            return true;
        }
        for (IncomingStreamingImage image : (Collection<IncomingStreamingImage>) mStreamingImages.values()) {
            if (!image.isReleased()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidate() {
        // The flag only moves from true to false, so repeated calls have no further effect.
        mIsValid.compareAndSet(true, false);
    }

    @Override
    public boolean isStreamingComplete() {
        checkThread();

        // For example, a series of 5 ids with 4 images created returns false here without checking
        // any image. Only once all 5 exist is each image's own completeness checked.
        if (mStreamingImages.size() < mSeriesTotalImageCount) {
            return false;
        }
        for (IncomingStreamingImage image : (Collection<IncomingStreamingImage>) mStreamingImages.values()) {
            if (!image.isStreamingComplete()) {
                return false;
            }
        }
        return true;

    }

    private TaskExceptionHandler createExceptionHandler(final IncomingStreamingImage image) {
        return new TaskExceptionHandler() {
            // The Object overload casts to StreamingImageException, so passing another exception
            // type raises ClassCastException inside the handler.
            public void handleException(StreamingImageException ex) {
                mPrefixLog.error("Error closing image (" + image.toString() + "): ", ex);
            }

            @Override
            public void handleException(Object ex) {
                handleException((StreamingImageException) ex);
            }
        };
    }

    public void notifyListeners(
            WaveletClientListener waveletClientListener,
            StreamingImageTaskExecutor.StreamingImageWorkQueueProvider workQueueProvider) {
        // The checks run in a fixed order: invalidation first, then the exception latch, then the
        // update event, then the completion check.
        if (!mIsValid.get()) {
            return;
        }
        // Once one image's queue reports an exception, updates for every other image in the series
        // are dropped as well.
        if (hasSeriesExceptionOccurred(workQueueProvider)) {
            return;
        }
        notifyImageUpdated(waveletClientListener, workQueueProvider.getImage());
        // This runs after imageUpdated, so listeners see the last image update before
        // seriesStreamingComplete.
        notifyIfSeriesStreamingComplete(waveletClientListener, workQueueProvider.getImage());
    }

    private void notifyImageUpdated(WaveletClientListener listener, IncomingStreamingImage updatedImage) {
        listener.imageUpdated(updatedImage);
    }

    private void notifyIfSeriesStreamingComplete(
            WaveletClientListener listener,
            IncomingStreamingImage updatedImage) {
        if (updatedImage.isStreamingComplete()) {
            // Removing an id twice, or removing an id that was not in the constructor set, leaves
            // the set unchanged. For example, with ids {A, B}, A completing leaves {B}, and B
            // completing empties the set.
            mIncompleteStreamingImageIds.remove(updatedImage.getImageId());
        }

        // The CAS ensures that only one thread will fire the seriesStreamingComplete event.
        if (mIncompleteStreamingImageIds.isEmpty()) {
            if (mFiredSeriesStreamingComplete.compareAndSet(false, true)) {
                listener.seriesStreamingComplete();
            }
        }
    }

    private boolean hasSeriesExceptionOccurred(
            StreamingImageTaskExecutor.StreamingImageWorkQueueProvider workQueueProvider) {
        if (workQueueProvider.hasExceptionOccurred()) {
            // The latch is set here and never cleared, so one bad queue keeps the whole series
            // silent.
            mSeriesExceptionOccurred.compareAndSet(false, true);
        }
        return mSeriesExceptionOccurred.get();
    }

    private StreamingImageTaskExecutorListener createTaskExecutorListener(
            final WaveletClientListener waveletClientListener) {
        return new StreamingImageTaskExecutorListener() {
            @Override
            public void imageUpdated(StreamingImageTaskExecutor.StreamingImageWorkQueueProvider workQueueProvider) {
                notifyListeners(waveletClientListener, workQueueProvider);
            }

            @Override
            public void handleException(Throwable throwable) {
                // Task exceptions go to the client manager, not to the WaveletClientListener.
                mWaveletClientManager.handleTaskExecutorException(throwable);
            }
        };
    }

    private void checkThread() {
        // Throws IllegalStateException when called from any thread other than the constructing
        // one.
        Preconditions.checkState(Thread.currentThread() == mThreadContext);
    }

    /**
     * A set of ids backed by a concurrent map with a shared placeholder value, so removals and
     * emptiness checks from several threads need no extra locking.
     */
    private static final class IncompleteStreamingImageSet {

        private static final Object UNUSED = new Object();

        private final ConcurrentMap mConcurrentMap;

        IncompleteStreamingImageSet(ImmutableSet ids) {
            // The initial capacity is sized to the id count.
            mConcurrentMap = new ConcurrentHashMap(ids.size());
            for (Iterator<ImageId> it = ids.iterator(); it.hasNext();) {
                ImageId id = it.next();
                mConcurrentMap.put(id, UNUSED);
            }
        }

        private void remove(ImageId id) {
            mConcurrentMap.remove(id);
        }

        private boolean isEmpty() {
            return mConcurrentMap.isEmpty();
        }

    }

}

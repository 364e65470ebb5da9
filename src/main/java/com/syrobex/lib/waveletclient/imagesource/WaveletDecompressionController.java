/*
 * Tracks which images have decompression work queued so that each image id is queued only once
 * until it is marked decompressed. requestDecompressImages picks, under the lock, the ids not
 * already tracked and records them, then for each one fetches the streaming image from the client
 * manager and hands the executor a task that carries it. markImageDecompressed drops an id so that
 * a later request queues it again, and isDecompressing reports whether an id is still tracked.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;
import com.syrobex.lib.waveletclient.StreamingImageTask;
import com.syrobex.lib.waveletclient.StreamingImageTaskExecutor;
import com.syrobex.lib.waveletclient.WaveletClientManager;

import java.util.Set;

/**
 * This class controls which images need to be decompressed.
 */
public class WaveletDecompressionController {

    private final WaveletClientManager mWaveletClientManager;
    private final StreamingImageTaskExecutor mStreamingImageTaskExecutor;
    /**
     * Guarded by this object's monitor; it is only touched from synchronized methods.
     */
    private final Set<ImageId> mDecompressingImageSet;

    public WaveletDecompressionController(WaveletClientManager waveletClientManager,
            StreamingImageTaskExecutor streamingImageTaskExecutor) {
        mDecompressingImageSet = Sets.newHashSet();
        mWaveletClientManager = waveletClientManager;
        mStreamingImageTaskExecutor = streamingImageTaskExecutor;
    }

    public void requestDecompressImages(ImmutableSet<ImageId> imageSet) {
        // Filtering and recording happen in one synchronized step, so two concurrent requests for
        // the same id cannot both queue it.
        ImmutableSet<ImageId> decompressingOperationImageIds = updateDecompressingImages(imageSet);

        for (ImageId imageId : decompressingOperationImageIds) {
            // The lookup and task submission run outside the lock.
            final IncomingStreamingImage streamingImage = mWaveletClientManager.getStreamingImage(imageId);

            mStreamingImageTaskExecutor.addTask(new StreamingImageTask() {

                private final IncomingStreamingImage mStreamingImage = streamingImage;

                @Override
                public void execute() {}

                @Override
                public long getSize() {
                    return 0;
                }

                @Override
                public IncomingStreamingImage getImage() {
                    return this.mStreamingImage;
                }
            });

        }
    }

    private synchronized ImmutableSet<ImageId> updateDecompressingImages(ImmutableSet<ImageId> imageSet) {
        // Example: requesting {A, B} while {B} is tracked queues only A and leaves {A, B} tracked;
        // an empty request queues nothing.
        ImmutableSet<ImageId> decompressingOperationImageIds = Sets
                .difference(imageSet, mDecompressingImageSet).immutableCopy();

        mDecompressingImageSet.addAll(decompressingOperationImageIds);
        return decompressingOperationImageIds;
    }

    public synchronized boolean isDecompressing(ImageId imageId) {
        return mDecompressingImageSet.contains(imageId);
    }

    public synchronized void markImageDecompressed(ImageId imageId) {
        // Removing an id that is not tracked does nothing.
        mDecompressingImageSet.remove(imageId);
    }

}

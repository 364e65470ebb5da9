package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.waveletclient.WaveletClientManager;

import java.util.Set;

/**
 * This class controls which images should be included in a H5 streaming data request.
 */
public class WaveletStreamController {

    private final WaveletClientManager mWaveletClientManager;
    /**
     * Tracks whether the connection has been resumed, so pause and resume each reach the manager
     * only once per transition.
     */
    private boolean mStreaming = false;
    private Set<ImageId> mStreamingImageSet = Sets.newHashSet();

    public WaveletStreamController(WaveletClientManager waveletClientManager) {
        mWaveletClientManager = waveletClientManager;
    }

    /**
     * Only these images will be considered as "to stream".
     * Previously set images are replaced.
     */
    public synchronized void requestStreamImages(ImmutableSet<ImageId> imageSet) {
        // An empty set clears the images but does not pause streaming; only markImageStreamed
        // pauses when the set becomes empty.
        mStreamingImageSet = Sets.newHashSet(imageSet);

        if (!mStreamingImageSet.isEmpty()) {
            resumeStreaming();
        }
    }

    public synchronized boolean isStreaming(ImageId imageId) {
        return mStreamingImageSet.contains(imageId);
    }

    /**
     * This will stop streaming ALL images if the specified image is the last one to be streamed.
     */
    public synchronized void pauseIfLastStreamingImage(ImageId imageId) {
        // Checks that the set holds exactly this one image; the image stays in the set.
        if (mStreamingImageSet.size() == 1 && isStreaming(imageId)) {
            pauseStreaming();
        }
    }

    public synchronized void markImageStreamed(ImageId imageId) {
        mStreamingImageSet.remove(imageId);

        if (mStreamingImageSet.isEmpty()) {
            pauseStreaming();
        }
    }

    /**
     * Callers must hold the monitor; both helpers are called only from synchronized methods.
     */
    private void resumeStreaming() {
        if (mStreaming) {
            return;
        }

        mWaveletClientManager.resumeConnection();
        mStreaming = true;
    }

    private void pauseStreaming() {
        if (!mStreaming) {
            return;
        }

        mWaveletClientManager.pauseConnection();
        mStreaming = false;
    }

}

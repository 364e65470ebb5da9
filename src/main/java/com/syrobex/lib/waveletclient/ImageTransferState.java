/*
 * Tracks how much of one compressed image has arrived, turns that into an estimated quality on a
 * log scale, and decides when enough new data has come for another image update. The first
 * setRoiComplete call records the byte count of the first image and fits the curve; before that,
 * needImageUpdate and haveRoiRequest stay false. A region-of-interest request moves from PENDING
 * (set by setRoi) through serializeRoi to COMPLETE (set by setRoiComplete or setImageComplete).
 * Every method that touches shared counters or ROI state synchronizes on the instance.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.RegionOfInterest;

public class ImageTransferState {
    private static final double QUALITY_STEP = 0.125; // Each increment is 12.5% higher quality

    /* Size of the first bits which gets us to QUALITY_STEP */
    private static final double INITIAL_QUALITY = QUALITY_STEP;

    private static final double MAXIMUM_QUALITY = 0.98; // Quality is capped just short of perfect until the image
    // is complete.

    private static final double UPDATE_FRACTION_THRESHOLD_CLOSE_TO_ONE = 0.75;

    /**
     * Total compressed size of the full image; it is the denominator of the quality curve and the
     * cap on getBytesRequested.
     */
    private final long mImageCompressedSize;
    private WaveletClientManager mWaveletClientManager;
    private RegionOfInterest mRoi = null;
    private RoiState mRoiState = RoiState.REQUESTED;
    private boolean mImageComplete = false;
    /**
     * Counts every byte, prepaid or not, and feeds getCompressionFraction and
     * getTotalBytesTransferred.
     */
    private long mTotalBytesTransferred = 0;
    /**
     * Counts only bytes that were not prepaid; quality, the first-image mark and update thresholds
     * all use this count.
     */
    private long mIncrementBytesTransferred = 0;

    /* Keep track of quality */
    private long mThresholdForNextUpdate = 0;
    /**
     * Slope s in quality = 1 + s * ln(bytes / compressed size), fitted once in
     * recordFirstImageBytes.
     */
    private double mQualityScaling = 1;
    /**
     * Multiplying the byte count by this factor raises quality by one QUALITY_STEP.
     */
    private double mUpdateFactor = 2;
    /**
     * Zero means the first image has not been recorded yet.
     */
    private long mFirstImageBytes = 0;

    public ImageTransferState(long imageCompressedSize, WaveletClientManager waveletClientManager) {
        mImageCompressedSize = imageCompressedSize;
        mWaveletClientManager = waveletClientManager;
    }

    public synchronized void incrementBytesTransferred(long increment, long incrementDiscountingPrepaid) {
        mTotalBytesTransferred += increment;
        mIncrementBytesTransferred += incrementDiscountingPrepaid;
    }

    public synchronized void incrementTotalBytesTransferred(long increment) {
        mTotalBytesTransferred += increment;
    }

    /**
     * Zero discarded resolution levels means the ROI now stands for full resolution.
     */
    public synchronized void setImageComplete() {
        mImageComplete = true;

        if (mRoi != null) {
            mRoi.setDiscardedResolutionLevels(0);
        }

        mRoiState = RoiState.COMPLETE;
    }

    public synchronized boolean isImageComplete() {
        return mImageComplete;
    }

    /**
     * A completed ROI that already contains the new region is kept, so no new request goes out;
     * otherwise the new region replaces it and waits as PENDING.
     */
    public synchronized void setRoi(int relativeUpperLeftX, int relativeUpperLeftY, int relativeWidth,
            int relativeHeight, int imageWidth, int imageHeight, double userCompressionFraction) {

        if (isImageComplete()) {
            return;
        }
        RegionOfInterest newRoi =
                new RegionOfInterest(0, imageWidth, imageHeight, relativeUpperLeftX, relativeUpperLeftY, relativeWidth,
                        relativeHeight, userCompressionFraction);

        boolean needToSetRoi;
        if (mRoi == null) {
            needToSetRoi = true;
        } else {
            try {
                // If the containment test throws, the new region is taken, since a request can't
                // be ruled out.
                needToSetRoi = (mRoiState != RoiState.COMPLETE || !mRoi.contains(newRoi));
            } catch (J2cProtocolException e) {
                needToSetRoi = true;
            }
        }

        if (needToSetRoi) {
            mRoi = newRoi;
            mRoiState = RoiState.PENDING;
        }
    }

    /**
     * A reply replaces the current ROI only when it contains it; a narrower reply leaves the ROI
     * and its state as they were. A J2cProtocolException is rethrown as a StreamingImageException
     * with the same stack trace.
     */
    public synchronized void setRoiComplete(RegionOfInterest outgoingRoi) throws StreamingImageException {

        if (isImageComplete()) {
            return;
        }
        recordFirstImageBytes();
        try {
            //only update our roi if the received region exceeds or matches the current one we have here.
            //or if there is no ROI in this image transfer state object.
            if (mRoi == null) {
                mRoiState = RoiState.REQUESTED;
                mRoi = outgoingRoi;
            } else if (outgoingRoi.contains(mRoi)) {
                mRoiState = RoiState.COMPLETE;
                mRoi = outgoingRoi;
            }
        } catch (J2cProtocolException e) {

            StreamingImageException newException = new StreamingImageException(e.toString());
            newException.setStackTrace(e.getStackTrace());
            throw newException;
        }
    }

    /**
     * Runs its body only once the increment count is positive; a zero count leaves
     * mFirstImageBytes at 0, so the next call tries again.
     */
    private void recordFirstImageBytes() {
        if (mFirstImageBytes > 0) {
            return;
        }

        mFirstImageBytes = mIncrementBytesTransferred;
        mQualityScaling = computeQualityScaling();
        mUpdateFactor = Math.exp(QUALITY_STEP / mQualityScaling);
        updateThresholdForNextUpdate();
    }

    /**
     * Chosen so that quality at the first-image bytes equals INITIAL_QUALITY; e.g. first bytes
     * 1000 of 64000 gives ln(1/64) ≈ -4.159, s ≈ 0.210, and an update factor of exp(0.125 / 0.210)
     * ≈ 1.81.
     */
    private double computeQualityScaling() {
        return (INITIAL_QUALITY - 1) / Math.log(mFirstImageBytes / (double) mImageCompressedSize);
    }

    public synchronized void updateThresholdForNextUpdate() {
        mThresholdForNextUpdate = (long) (mIncrementBytesTransferred * mUpdateFactor);
        // A threshold landing in the last quarter of the image is pushed to twice the size; e.g.
        // size 1000 and a computed 800 becomes 2000.
        if (mThresholdForNextUpdate > UPDATE_FRACTION_THRESHOLD_CLOSE_TO_ONE * mImageCompressedSize &&
                mThresholdForNextUpdate < mImageCompressedSize) {
            mThresholdForNextUpdate = 2 * mImageCompressedSize;
        }
    }

    public synchronized boolean isRoiComplete() {
        return isImageComplete() || mRoiState == RoiState.COMPLETE;
    }

    public synchronized boolean haveRoiRequest() {
        return !isImageComplete() && mRoi != null && mRoiState == RoiState.PENDING && mFirstImageBytes > 0;
    }

    public synchronized boolean needImageUpdate() {
        return (mFirstImageBytes > 0 && mIncrementBytesTransferred >= mThresholdForNextUpdate);
    }

    /**
     * Fields are copied under the lock and the logarithm is computed outside it;
     * mImageCompressedSize is final, so it needs no copy.
     */
    public double getImageQuality() {
        if (isImageComplete()) {
            return 1;
        }

        long incrementBytesTransferred;
        long firstImageBytes;
        double qualityScaling;

        synchronized (this) {
            incrementBytesTransferred = mIncrementBytesTransferred;
            firstImageBytes = mFirstImageBytes;
            qualityScaling = mQualityScaling;
        }

        double quality;
        // With no first-image mark or fewer bytes than it, quality is 0.
        if (mImageCompressedSize < 1 || incrementBytesTransferred >= mImageCompressedSize) {
            quality = 1;
        } else if (firstImageBytes <= 0 || incrementBytesTransferred < firstImageBytes) {
            quality = 0;
        } else {
            quality = 1 + qualityScaling * Math.log(incrementBytesTransferred / (double) mImageCompressedSize);
        }

        // Even a full byte count reports at most 0.98; only setImageComplete yields 1.
        return (quality >= MAXIMUM_QUALITY ? MAXIMUM_QUALITY : quality);
    }

    public synchronized double getCompressionFraction(long uncompressedSize) {
        return mTotalBytesTransferred / (double) uncompressedSize;
    }

    public synchronized long getTotalBytesTransferred() {
        return mTotalBytesTransferred;
    }

    /**
     * The ROI fraction is raised to the manager default when that is larger; after close the
     * manager is gone, so the ROI fraction is used alone, or 1 with no ROI. E.g. uncompressed
     * 10,000,000 at fraction 0.1 asks for 1,000,000, capped to a compressed size of 400,000.
     */
    public synchronized double getBytesRequested(long uncompressedSize) {
        if (isImageComplete()) {
            return mImageCompressedSize;
        }
        WaveletClientManager clientManager = mWaveletClientManager;
        double compressionFraction = 1d;
        if (mRoi != null) {
            compressionFraction = mRoi.getCompressionFraction();
            double d = 0;
            if (clientManager != null) {
                d = clientManager.getDefaultCompressionFraction();
            }
            if (d > compressionFraction) {
                compressionFraction = d;
            }
        } else if (clientManager != null) {
            compressionFraction = clientManager.getDefaultCompressionFraction();
        }

        double bytesRequested = uncompressedSize * compressionFraction;
        if (bytesRequested > mImageCompressedSize) {
            bytesRequested = mImageCompressedSize;
        }

        return bytesRequested;
    }

    public synchronized int serializeRoi(byte[] buffer, int offset) throws StreamingImageException {
        if (mRoiState != RoiState.PENDING) {
            throw new StreamingImageException("Streaming image ROI is not waiting to be sent");
        }
        if (mRoi == null) {
            throw new StreamingImageException("Streaming image has no ROI to serialize.");
        }

        // The state moves on before the bytes are written, and the return value is whatever
        // RegionOfInterest.serialize reports.
        mRoiState = mRoiState.getNextState();
        try {
            return mRoi.serialize(buffer, offset);
        } catch (J2cProtocolException e) {
            StreamingImageException newException = new StreamingImageException(e.toString());
            newException.setStackTrace(e.getStackTrace());
            throw newException;
        }
    }

    /**
     * Only drops the manager; counters and ROI stay readable.
     */
    public synchronized void close() {
        mWaveletClientManager = null;
    }
}

package com.syrobex.volumerendering.lib.client;

/**
 * The frame rate measured while rendering a volume.
 */
public class FrameRate {

    /**
     * The measured values: frames per second on average and over the last frames, and the time
     * of the last frame in nanoseconds.
     */
    public static class FrameRateData {
        /**
         * All three stay 0 for the first frame after monitoring starts, which has no earlier frame
         * to measure from.
         */
        public double mAverageFramesPerSecond;
        public double mSlidingFramesPerSecond;
        public long mCurrentDelta;
    }

    private final FrameRateData mFrameRateData;

    public FrameRate(FrameRateData frameRateData) {
        mFrameRateData = frameRateData;
    }

    public FrameRateData getFrameRateData() {
        return mFrameRateData;
    }
}

/*
 * Keeps three fixed-point exponential moving averages of a sampled value, such as a scheduler's
 * queue length, all fed by the same update call. Each average is stored scaled by FSCALE (2048).
 * Every update blends the old value with the new sample using its own damping factor. The getters
 * divide by FSCALE to return a float, and one lock guards all three fields.
 */
package com.syrobex.core.metrics.lib;

import com.google.inject.Inject;

/**
 * There is a known assumption that the provided value updates at a fixed rate.
 * More/less frequent calls than the expected update period will result in inaccurate calculations.
 * This implementation does not depend on any clock source.
 */
public class DefaultLoadAverageCalculator implements MetricSummarizerUpdater<Long>, LoadAverageProvider {

    /**
     * MetricHelperBuilderImpl uses this value as the update period of the job that feeds this
     * calculator.
     */
    public static final int READ_QUEUE_DELAY_SEC = 5;

    /**
     * Values are stored with 11 fractional bits, so FSCALE is 2048. Each FEXP factor is the
     * weight, out of 2048, kept from the previous average on every update.
     */
    private static final int FSHIFT = 11;
    private static final int FSCALE = 1 << FSHIFT;
    private static final long FEXP_1MIN = 1884;
    private static final long FEXP_5MIN = 2014;
    private static final long FEXP_15MIN = 2036;

    private long mAvg1Min = 0;
    private long mAvg5Min = 0;
    private long mAvg15Min = 0;

    /**
     * Guards the three averages, so each reader sees values that all come from the same sequence
     * of updates.
     */
    private Object mSynch = new Object();

    @Inject
    DefaultLoadAverageCalculator() {
    }

    //-------------------------------------------------------------------------

    @Override
    public void update(Long currentMetricValue) {
        // All three averages are advanced under one lock, so a reader can never see one of them
        // updated without the others.
        synchronized (mSynch) {
            mAvg1Min = cal(mAvg1Min, FEXP_1MIN, currentMetricValue);
            mAvg5Min = cal(mAvg5Min, FEXP_5MIN, currentMetricValue);
            mAvg15Min = cal(mAvg15Min, FEXP_15MIN, currentMetricValue);
        }
    }

    private long cal(long startValue, long dampeingFactor, long runq) {
        // new = (f * old + sample * 2048 * (2048 - f)) >> 11. For example, with old 0, sample 1
        // and f 1884, this is (0 + 2048 * 164) >> 11 = 164, which the 1-minute getter reports as
        // 164 / 2048 ≈ 0.08. Larger factors move more slowly toward the sample.
        return ( dampeingFactor * startValue + runq * FSCALE * (FSCALE - dampeingFactor) ) >> FSHIFT;
    }

    @Override
    public float get1MinuteAverage() {
        synchronized (mSynch) {
            return (float) mAvg1Min / (float) FSCALE;
        }
    }

    @Override
    public float get5MinutesAverage() {
        synchronized (mSynch) {
            return (float) mAvg5Min / (float) FSCALE;
        }
    }

    @Override
    public float get15MinutesAverage() {
        synchronized (mSynch) {
            return (float) mAvg15Min / (float) FSCALE;
        }
    }

    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder();
        // The lock is held across all three getters so the dumped triple is consistent. Java
        // monitors are reentrant, so the getters can take the same lock again.
        synchronized (mSynch) {
            sb.append(get1MinuteAverage())
                    .append(' ').append(get5MinutesAverage())
                    .append(' ').append(get15MinutesAverage());
        }
        return sb.toString();
    }
}

/*
 * Counts work done toward a maximum and forwards count / maximum to a meter only when the count
 * reaches the next report threshold or the maximum, so callers can advance per item without
 * flooding the meter.
 */
package com.syrobex.lib.guiutilities.progress;

public class ProgressCounter {
    private ProgressMeter mProgressMeter;
    private int mMaximum;
    private int mCount;
    private int mReportInterval;
    private int mNextThreshold;

    public ProgressCounter(int maximum, int reportInterval, ProgressMeter progressMeter) {
        mProgressMeter = progressMeter;
        mMaximum = maximum;
        mReportInterval = reportInterval;
        mCount = 0;
        mNextThreshold = mReportInterval;
    }

    public void advance() {
        advance(1);
    }

    public void advance(int amount) {
        if (mProgressMeter == null) {
            return;
        }

        mCount += amount;

        // Only report once the next threshold or the maximum has been reached
        if (mCount < mMaximum && mNextThreshold > mCount) {
            return;
        }
        // The threshold moves by one interval per report; with interval 10, a first advance(35)
        // leaves it at 20, so the next advance reports again.
        mNextThreshold += mReportInterval;

        double ratio = (double) mCount / mMaximum;

        mProgressMeter.advanceMeter(ratio);
    }
}

/*
 * Turns cumulative counter readings, each paired with an elapsed time, into a per-second rate
 * reported in BPS. The last accepted reading's total and elapsed time are kept as the baseline for
 * the next update. An update only changes the rate when at least one whole second separates it
 * from that baseline.
 */
package com.syrobex.core.metrics.lib;

import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.SpeedUnit;

import java.math.BigInteger;
import java.time.Duration;

public class DefaultAccumulationCalculator
        implements MetricSummarizerUpdater<TimedData>, AccumulatedProvider {

    // when it's possible, for a more accurate result, use a multiple of this value.
    public static final int SUGGESTED_ACCUMULATION_PERIOD_SECS = 5;

    private Duration mElapsedTime;
    private BigInteger mTotal;
    private float mRate;

    @Inject
    DefaultAccumulationCalculator() {
        mElapsedTime = Duration.ZERO;
        mTotal = BigInteger.ZERO;
        mRate = 0.0f;
    }

    //-------------------------------------------------------------------------

    @Override
    public String dump() {
        return Float.toString(getRate());
    }

    @Override
    public long getTotalTimeInSec() {
        return mElapsedTime.getSeconds();
    }

    @Override
    public BigInteger getTotal() {
        return mTotal;
    }

    @Override
    public float getRate() {
        return mRate;
    }

    @Override
    public SpeedUnit getRateUnit() {
        return SpeedUnit.BPS;
    }

    @Override
    public void update(TimedData update) {
        // for simplicity, exceptional circumstances will not be taken into
        // account, such as counter wrap or initialization
        Duration elapsedTime = update.getElapsedTime();
        BigInteger updateMetricValue = update.getAccumulatedValue();

        // Only whole seconds count, so a gap of 4.9 s gives 4, and a gap under one second gives 0.
        long timeDiffInSec = elapsedTime.minus(mElapsedTime).getSeconds();
        BigInteger metricDiff = updateMetricValue.subtract(mTotal);

        // Updates less than a second after the baseline are dropped and the baseline is kept, so
        // the next reading is measured over the longer span.
        if (timeDiffInSec > 0) {
            // The division is done in long arithmetic before the cast, so the fraction is lost.
            // For example, a baseline of 1000 at 10 s and a reading of 6000 at 15 s give 5000 / 5
            // = 1000.0, but 7 over 2 s gives 3.0.
            mRate = (float)(metricDiff.longValue() / timeDiffInSec);
            mTotal = updateMetricValue;
            mElapsedTime = elapsedTime;
        }
    }
}

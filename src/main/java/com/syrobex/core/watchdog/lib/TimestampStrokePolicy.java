/*
 * Judges an activity stalled when too long has passed since its last stroke, measured with the
 * supplied Clock.
 */
package com.syrobex.core.watchdog.lib;

import java.time.Clock;

/**
 * A policy that will be satisfied if each stroke occurs before a given
 * threshold.
 */
public class TimestampStrokePolicy implements StrokePolicy<TimestampActivityDetails>
{

    private final Clock mClock;

    private final long mStrokeThresholdMillis;

    public TimestampStrokePolicy(Clock clock, long strokeThresholdMillis)
    {
        super();
        mClock = clock;
        mStrokeThresholdMillis = strokeThresholdMillis;
    }

    @Override
    public boolean isBreached(TimestampActivityDetails taskDetails)
    {
        // The comparison is strictly greater. With a threshold of 5000, a last stroke at 10000 and
        // now at 15000, the interval is 5000 and not breached; at 15001 it is.
        return getLastStrokeInterval(taskDetails) > mStrokeThresholdMillis;
    }

    private long getLastStrokeInterval(TimestampActivityDetails task)
    {
        return mClock.instant().toEpochMilli() - task.getLastStrokeTimestamp();
    }
}

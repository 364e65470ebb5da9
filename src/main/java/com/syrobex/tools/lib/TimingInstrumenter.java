package com.syrobex.tools.lib;

import TimeUtilities.StopWatch;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * This is to instrument a code section to measure its execution time. Records the times it has been
 * executed and the standard deviation.
 *
 * It has not been special designed to run in a multi-threaded environment. Although it should work
 * correctly, it will not produce meaningful results.
 */
public class TimingInstrumenter implements CodeInstrumenter
{
    /**
     * A single stop watch is shared by all callers, so calls to enter() that overlap or nest will
     * overwrite each other's start time.
     */
    private final StopWatch mStopWatch;
    private final DescriptiveStatistics mStatistics;

    public TimingInstrumenter()
    {
        mStopWatch = new StopWatch();
        mStatistics = new DescriptiveStatistics();
    }

    /**
     * Should typically be called at the start of the method that is to be measured.
     */
    public void enter()
    {
        mStopWatch.start();
    }

    /**
     * Should typically be called at the end of the method that is to be measured.
     */
    public void leave()
    {
        // Each leave() must follow an enter(); the elapsed time from the stop watch becomes one
        // sample in the statistics.
        mStatistics.addValue(mStopWatch.stop());
    }

    /**
     * Obtain the statistics object that stores information on the timing executation.
     */
    public DescriptiveStatistics getStatistics()
    {
        return mStatistics;
    }
}

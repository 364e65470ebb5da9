/*
 * Keeps metrics in memory with two byte counters and four stop watches, one watch per direction
 * and phase. Each watch is started and stopped by its matching pair of interface calls. The time
 * getters pass each watch's getCumulativeTime straight through, and the byte totals only grow by
 * what is added, since nothing here resets them.
 */
package com.syrobex.lib.dicomtools.metrics;

import TimeUtilities.StopWatch;

public class PixelFileMetricsImpl implements PixelFileMetrics {

    /**
     * Running byte totals held as long, so many int-sized additions stay exact; for example, three
     * additions of Integer.MAX_VALUE give 6442450941.
     */
    private volatile long mDataWritten = 0;
    private volatile long mDataRead = 0;
    private StopWatch mWriteIOWatch;
    private StopWatch mReadIOWatch;
    private StopWatch mWriteImageWatch;
    private StopWatch mReadImageWatch;

    public PixelFileMetricsImpl() {
        // Delegates to the factory constructor with the library's default StopWatch factory.
        this(StopWatch.DEFAULT_STOP_WATCH_FACTORY);
    }

    /**
     * Creates four separate watches so that write and read timings, and IO and image timings,
     * never share a watch. The factory is used only here and is not kept.
     */
    public PixelFileMetricsImpl(final StopWatch.StopWatchFactory aStopWatchFactory) {
        mWriteImageWatch = aStopWatchFactory.createStopWatch();
        mWriteIOWatch = aStopWatchFactory.createStopWatch();
        mReadIOWatch = aStopWatchFactory.createStopWatch();
        mReadImageWatch = aStopWatchFactory.createStopWatch();
    }

    @Override
    public void addDataWritten(final int aByteCount) {
        // Negative counts are not rejected and would lower the total.
        mDataWritten += aByteCount;
    }

    @Override
    public void addDataRead(final int aByteCount) {
        mDataRead += aByteCount;
    }

    @Override
    public void writeIOStarted() {
        mWriteIOWatch.start();
    }

    @Override
    public void writeIOFinished() {
        mWriteIOWatch.stop();
    }

    @Override
    public void readIOFinished() {
        mReadIOWatch.stop();
    }

    @Override
    public void readIOStarted() {
        mReadIOWatch.start();
    }


    @Override
    public void writeImageStarted() {
        mWriteImageWatch.start();
    }

    @Override
    public void writeImageFinished() {
        mWriteImageWatch.stop();
    }

    @Override
    public void readImageFinished() {
        mReadImageWatch.stop();
    }

    @Override
    public void readImageStarted() {
        mReadImageWatch.start();
    }

    @Override
    public long getDataRead() {
        return mDataRead;
    }

    @Override
    public long getDataWritten() {
        return mDataWritten;
    }


    @Override
    public long getCumulativeReadIOTime() {
        return mReadIOWatch.getCumulativeTime();
    }

    @Override
    public long getCumulativeReadImageTime() {
        return mReadImageWatch.getCumulativeTime();
    }


    @Override
    public long getCumulativeWriteIOTime() {
        return mWriteIOWatch.getCumulativeTime();
    }

    @Override
    public long getCumulativeWriteImageTime() {
        return mWriteImageWatch.getCumulativeTime();
    }

}

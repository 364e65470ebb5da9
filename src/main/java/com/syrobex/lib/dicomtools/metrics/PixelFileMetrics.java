/*
 * Defines a sink for timing and byte-count measurements of pixel-file writing and reading, with an
 * IO phase and an image phase for each direction. Callers bracket each phase with the matching
 * Started and Finished calls and report bytes through the add methods, and the getters return
 * running totals. NULL_METRICS is a shared instance that discards every call.
 */
package com.syrobex.lib.dicomtools.metrics;

public interface PixelFileMetrics {

    void writeIOStarted();
    void writeIOFinished();
    void readIOStarted();
    void readIOFinished();

    void writeImageStarted();
    void writeImageFinished();
    void readImageStarted();
    void readImageFinished();

    /**
     * Byte counts arrive as an int per call, but the totals are reported as long, so the sums can
     * go past the int range.
     */
    void addDataWritten(int aByteCount);
    void addDataRead(int aByteCount);

    long getDataWritten();
    long getDataRead();

    long getCumulativeWriteImageTime();
    long getCumulativeWriteIOTime();

    long getCumulativeReadImageTime();
    long getCumulativeReadIOTime();

    /**
     * A stateless no-op implementation: every mutator ignores its input and every getter returns
     * 0, so it can be passed wherever metrics are optional, with no null check.
     */
    PixelFileMetrics NULL_METRICS = new PixelFileMetrics() {

        @Override
        public void writeIOStarted() {
        //do nothing
        }

        @Override
        public void writeImageStarted() {
        //do nothing
        }

        @Override
        public void writeIOFinished() {
        //do nothing
        }

        @Override
        public void writeImageFinished() {
        //do nothing
        }

        @Override
        public void addDataWritten(final int aByteCount) {
        //do nothing
        }

        @Override
        public long getDataWritten() {
            return 0;
        }

        @Override
        public void readImageFinished() {
        //do nothing
        }

        @Override
        public void readImageStarted() {
        //do nothing
        }

        @Override
        public void addDataRead(final int aByteCount) {
        //do nothing
        }

        @Override
        public long getDataRead() {
            return 0;
        }

        @Override
        public void readIOFinished() {
        //do nothing
        }

        @Override
        public void readIOStarted() {
        //do nothing
        }



        @Override
        public long getCumulativeReadIOTime() {
            return 0;
        }

        @Override
        public long getCumulativeReadImageTime() {
            return 0;
        }

        @Override
        public long getCumulativeWriteIOTime() {
            return 0;
        }

        @Override
        public long getCumulativeWriteImageTime() {
            return 0;
        }

    };

}

/*
 * Measures the gaps between successive record calls and publishes their mean once per window, so
 * isFast can report whether the calls are arriving quickly. A pause longer than IDLE_RESET_MS
 * discards the window and zeroes the average, and isFast treats a zero average as not fast.
 */
package MelvaVo;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public class LatencyMonitor {

    private static final int IDLE_RESET_MS = 500;
    private final DescriptiveStatistics samples;
    private final long windowMs;
    private final double threshold;
    private long windowStart;
    private long lastSampleTime;
    private double averageLatency;

    public LatencyMonitor(long windowMs, double threshold) {
        this.samples = new DescriptiveStatistics();
        this.windowMs = windowMs;
        this.threshold = threshold;
        lastSampleTime = 0;
        windowStart = 0;
        averageLatency = 0;
    }

    public void record() {
        long millis = System.currentTimeMillis();
        // The first call always takes this branch because lastSampleTime starts at 0. Example with
        // windowMs 1000 and threshold 50: calls every 20 ms start a window, the call at 1020 ms
        // publishes a mean of 20, and isFast turns true; one 600 ms pause resets the average and
        // isFast turns false again.
        if ((millis - lastSampleTime) > IDLE_RESET_MS) {
            windowStart = millis;
            samples.clear();
            averageLatency = 0;
        } else {
            samples.addValue(millis - lastSampleTime);
            if ((millis - windowStart) > windowMs) {
                averageLatency = samples.getMean();
                samples.clear();
                windowStart = millis;
            }
        }
        lastSampleTime = millis;
    }

    public boolean isFast() {
        return averageLatency != 0 && averageLatency < threshold;
    }
}

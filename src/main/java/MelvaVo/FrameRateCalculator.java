package MelvaVo;

import java.util.LinkedList;

/**
 * Frames per second over a sliding window of recent event timestamps.
 */
public class FrameRateCalculator {

    private static final long DEFAULT_WINDOW_MILLIS = 1000;
    private static final int DEFAULT_MAX_SAMPLES = 100;

    private final int maxSamples;
    private final long windowMillis;
    private final LinkedList timestamps;

    public FrameRateCalculator() {
        this(DEFAULT_MAX_SAMPLES, DEFAULT_WINDOW_MILLIS);
    }

    /**
     * @param maxSamples
     *            The maximum number of samples available. When this is reached samples fall of the beginning of this
     *            list.
     * @param windowMillis
     *            A sliding time window that will be used to determine how many samples to use. Any samples older than
     *            this will be eliminated.
     */
    public FrameRateCalculator(int maxSamples, long windowMillis) {
        this.maxSamples = maxSamples;
        this.windowMillis = windowMillis;
        this.timestamps = new LinkedList();
    }

    /**
     * @param timestamp
     *            The timestamp of an event, recorded in millis
     * 
     */
    public void addTimestamp(long timestamp) {
        // Keeps at least one sample. Drops the oldest while it is older than the window or while
        // the list is full, so the size stays at most maxSamples.
        while (timestamps.size() > 1
                && ((timestamp - ((Long) timestamps.getFirst()).longValue()) > windowMillis || timestamps.size() >= maxSamples)) {
            timestamps.removeFirst();
        }
        timestamps.add(new Long(timestamp));
    }

    /**
     * @return The recoreded number of frames per second based on the samples in our sliding window.
     */
    public double getRate() {
        if (timestamps.size() <= 1) {
            return 0;
        }
        long firstMillis = ((Long) timestamps.getFirst()).longValue();
        long lastMillis = ((Long) timestamps.getLast()).longValue();

        // With n timestamps there are n-1 intervals. For example, 11 stamps spanning 500 ms give
        // 10 / 0.5 = 20 per second.
        long stimuli = timestamps.size() - 1;
        // The one-millisecond floor avoids dividing by zero when all samples share the same
        // millisecond.
        double seconds = Math.max(lastMillis - firstMillis, 1) / 1000.0d;
        return stimuli / seconds;
    }

    public void reset() {
        timestamps.clear();
    }

}

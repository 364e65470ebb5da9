package TimeUtilities;

/**
 * Measures time. The elapsed time is the time since the last start (up to the stop, if it was
 * stopped since); the cumulative time adds up all the intervals since the watch was made.
 */
public class StopWatch
{
    /** Makes stop watches. */
    public interface StopWatchFactory
    {
        StopWatch createStopWatch();
    }

    /** Makes stop watches on the system clock. */
    public static final StopWatchFactory DEFAULT_STOP_WATCH_FACTORY = new StopWatchFactory()
    {
        // Each call gives a new watch that is not started.
        public StopWatch createStopWatch()
        {
            return new StopWatch();
        }
    };

    private final TimeProvider mTimeProvider;
    private long mStartTime;
    private long mStopTime;
    private boolean mRunning;
    private long mCumulativeTime;

    public StopWatch()
    {
        this(TimeProvider.DEFAULT);
    }

    public StopWatch(TimeProvider timeProvider)
    {
        mTimeProvider = timeProvider;
    }

    /** Starts a new interval; a running watch starts over without counting the interval so far. */
    public void start()
    {
        mStartTime = mTimeProvider.getCurrentTime();
        mRunning = true;
    }

    /**
     * Ends the interval and adds it to the cumulative time.
     * @return The elapsed time of the interval in milliseconds.
     */
    public long stop()
    {
        // Stopping a stopped watch adds nothing and returns the last interval again.
        if (mRunning)
        {
            mStopTime = mTimeProvider.getCurrentTime();
            mRunning = false;
            mCumulativeTime += mStopTime - mStartTime;
        }
        return getElapsedTime();
    }

    /** @return The milliseconds since the last start, up to the stop if stopped. */
    public long getElapsedTime()
    {
        // Before the first start both times are 0, so this gives 0.
        return (mRunning ? mTimeProvider.getCurrentTime() : mStopTime) - mStartTime;
    }

    /** @return The milliseconds of all intervals, the running one included. */
    public long getCumulativeTime()
    {
        // mCumulativeTime grows only on stop, so the running interval is added here just once.
        return mCumulativeTime + (mRunning ? getElapsedTime() : 0);
    }

    public String getElapsedTimeUiString()
    {
        return toUiString(getElapsedTime());
    }

    public String getCumulativeTimeUiString()
    {
        return toUiString(getCumulativeTime());
    }

    /** @return Milliseconds as "850 ms", "12.3 s" or "2 min 5 s". */
    static String toUiString(long millis)
    {
        if (millis < 1000)
        {
            return millis + " ms";
        }
        if (millis < 60000)
        {
            // Cuts to tenths instead of rounding: 12345 and 12399 both give "12.3 s".
            return (millis / 100) / 10.0 + " s";
        }
        // 125000 gives "2 min 5 s"; minutes are not split into hours.
        return millis / 60000 + " min " + (millis % 60000) / 1000 + " s";
    }
}

package TimeUtilities;

/**
 * Gives the current time, so code that reads the clock can be run against another clock.
 */
public interface TimeProvider
{
    /** The system clock. */
    TimeProvider DEFAULT = new TimeProvider()
    {
        public long getCurrentTime()
        {
            // This is the wall clock, so later readings can go backwards if the system time is
            // changed.
            return System.currentTimeMillis();
        }
    };

    /**
     * @return The current time in milliseconds since the epoch.
     */
    long getCurrentTime();
}

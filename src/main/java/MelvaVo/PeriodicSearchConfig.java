package MelvaVo;

/**
 * How a search tab's table searches: whether periodic searching is on and at which interval
 * (PatientSearchFactory.createConfig reads it from the control file), whether it searches on its
 * own, and whether break glass can be offered.
 */
public class PeriodicSearchConfig
{
    private final boolean periodicSearch;
    private final boolean showSeries;
    private final boolean autoSearch;
    private final boolean showStatus;
    /**
     * Interval between periodic searches, in milliseconds.
     */
    private final int intervalMs;
    private final boolean breakGlassAvailable;

    /**
     * Keeps the values exactly as given. Nothing is checked or derived here, so any range rule
     * belongs to the caller.
     */
    public PeriodicSearchConfig(boolean periodicSearch, boolean showSeries, boolean autoSearch, boolean showStatus,
            int intervalMs, boolean breakGlassAvailable)
    {
        this.periodicSearch = periodicSearch;
        this.showSeries = showSeries;
        this.autoSearch = autoSearch;
        this.showStatus = showStatus;
        this.intervalMs = intervalMs;
        this.breakGlassAvailable = breakGlassAvailable;
    }

    /** @return whether periodic searching is on (off for an interval of a day or more) */
    public boolean isEnabled()
    {
        return periodicSearch;
    }
}

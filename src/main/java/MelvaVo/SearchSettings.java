package MelvaVo;

/**
 * The search controller's settings: periodic searching and its period, and whether a restricted
 * access answer is reported as an error instead of the restricted access status.
 */
public interface SearchSettings {

    boolean isPeriodicSearchEnabled();

    /** @return the period of the periodic search, in milliseconds */
    int getSearchPeriod();

    /**
     * When false, a restricted answer keeps the restricted access status rather than being
     * reported as an error.
     */
    boolean isRestrictedAccessReported();
}

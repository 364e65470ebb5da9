package MelvaVo;

/**
 * Hears when a search of the search controller starts and when it ends.
 */
public interface SearchLog {

    /**
     * Its counterpart searchFinished is heard when the search ends.
     */
    void searchStarted();

    void searchFinished();
}

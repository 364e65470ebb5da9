package MelvaVo;

/**
 * A search source that failed, with the reason it gave.
 */
public class SourceFailureException extends Exception {
    private final SearchFailureReason failureReason;

    public SourceFailureException(SearchFailureReason failureReason) {
        // The message is the reason's description, so failureReason must not be null.
        super(failureReason.getDescription());
        this.failureReason = failureReason;
    }

    public SearchFailureReason getFailureReason() {
        return failureReason;
    }
}

package MelvaVo;

/**
 * Tells whether an operation has been cancelled.
 */
public interface CancellationCheck {
    /**
     * Returns true if the operation associated with this cancellation check has been cancelled.
     * @return     True if the operation has been cancelled, false otherwise.
     */
    boolean isCancelled();
}

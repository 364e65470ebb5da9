package MelvaVo;

/**
 * Interface to notify a controller/client
 * if a particular operation has completed its task
 */
public interface CompletionListener {

    /**
     * Called to tell the client
     * that the operation has completed successfully
     */
    void onComplete();

    /**
     * Called when the operation failed with <code>ex</code>.
     */
    void onError(Exception ex);
}

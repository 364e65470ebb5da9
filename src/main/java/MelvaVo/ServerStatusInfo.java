package MelvaVo;

/**
 * Status information about the local server.
 *
 */
public interface ServerStatusInfo {

    /**
     * Returns a title for this status.
     */
    String getTitle();

    /**
     * Returns the renderable status of the server.
     *
     * @return the server status
     */
    StepRenderable getServerStatus();

    /**
     * Returns a human-readable error message for the server.
     *
     * @return the error message
     */
    String getErrorMessage();

    /**
     * Checks if the server is running.
     *
     * @return true if the server is up and running
     */
    boolean isRunning();
}

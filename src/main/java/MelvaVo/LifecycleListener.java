/*
 * Receives start and stop notifications from whatever owns its lifecycle.
 */
package MelvaVo;

public interface LifecycleListener {
    void start();

    void stop();
}

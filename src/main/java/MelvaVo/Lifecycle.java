/*
 * Two-method contract to start and stop something, with nothing returned.
 */
package MelvaVo;

public interface Lifecycle {
    void start();

    void stop();
}

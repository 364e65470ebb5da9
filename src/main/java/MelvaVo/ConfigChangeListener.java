/*
 * Callback with no arguments for being told that a configuration changed.
 */
package MelvaVo;

public interface ConfigChangeListener {
    void onConfigChanged();
}

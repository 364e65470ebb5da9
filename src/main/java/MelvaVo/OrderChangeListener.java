/*
 * Callback, with no arguments, run when ColorRules detects changed order positions.
 */
package MelvaVo;

public interface OrderChangeListener {
    void changed();
}

/*
 * A callback with no arguments whose execute method returns nothing.
 */
package MelvaVo;

public interface UpdateCallback {
    void execute();
}

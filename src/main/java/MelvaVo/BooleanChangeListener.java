/*
 * Callback that is handed a new boolean value through valueChanged.
 */
package MelvaVo;

public interface BooleanChangeListener {
   public void valueChanged(boolean newValue);
}

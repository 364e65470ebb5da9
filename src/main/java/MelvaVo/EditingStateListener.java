/*
 * Callback that receives the new value of a changed boolean flag.
 */
package MelvaVo;

public interface EditingStateListener {
  public void onFlagChanged(boolean flag);
}

/*
 * Callback interface that is told, with no arguments, that a watched protocol has changed.
 */
package MelvaVo;

public interface ProtocolChangeListener
{
  public void onChanged();
}

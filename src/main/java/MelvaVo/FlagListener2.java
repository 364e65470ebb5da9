package MelvaVo;

/**
 * Receives the new boolean value whenever the flag changes.
 */
public interface FlagListener2 {
  public void onFlagChanged(boolean flag);
}

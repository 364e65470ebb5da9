package MelvaVo;

/**
 * Listener that ViewStateHolder notifies when its state changes.
 */
public interface StateListener
{
  /**
   * Any code calling this should be on the event dispatcher thread.
   */
  void onStateChanged();
}

package MelvaVo;

/**
 * May receive false and then true within one update; the last call gives the current state.
 */
public interface StateListener {

  void onStateChanged(boolean stateActive);
}

package MelvaVo;

/**
 * Listener that ViewStateHolder notifies when its state changes.
 */
public interface StateListener
{
    /**
     * Shared stateless listener for places that need a listener but should ignore toggles.
     */
    StateListener NO_OP = new StateListener() {
        @Override
        public void onToggle(boolean toggleValue) {
            // No-op
        }
    };

  /**
   * Any code calling this should be on the event dispatcher thread.
   */
  default void onStateChanged() {
  }

  /**
   * May receive false and then true within one update; the last call gives the current state.
   */
  default void onStateChanged(boolean stateActive) {
  }

    /**
     * Method called when the state is toggled.
     * @param toggleValue the new state
     */
    default void onToggle(boolean toggleValue) {
    }
}

package MelvaVo;

public interface StateListener {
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
     * Method called when the state is toggled.
     * @param toggleValue the new state
     */
    void onToggle(boolean toggleValue);

}

package MelvaVo;

/**
 * Listener interface for PanelSwitcher callback at the beginning and end of a transition.
 *
 */
public interface PanelTransitionListener {

    /**
     * Called when the PanelSwitcher has started a transition.
     *
     * @param toShow The component that will be shown.
     */
    public void onTransitionStart(ExpandableComponent toShow);

    /**
     * Called when the PanelSwitcher has finished a transition.
     *
     * @param toComplete The component showing.
     */
    public void onTransitionEnd(ExpandableComponent toComplete);
}

package MelvaVo;

/**
 * Makes the panel that shows one step (a view state holder) in the step lists.
 */
public interface StepPanelFactory {
    /**
     * Called once for each view state holder shown in a step list.
     */
    ActionComponent create(ViewStateHolder slot);
}

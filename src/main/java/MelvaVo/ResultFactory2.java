package MelvaVo;

/**
 * Makes the panel that shows one step (a view state holder) in the step lists.
 */
public interface ResultFactory2 {
    ActionComponent create(ViewStateHolder slot);
}

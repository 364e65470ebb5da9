package MelvaVo;

/**
 * Supplies a StepRenderable to the caller.
 */
public interface ViewContextProvider
{
    StepRenderable getContext();
}

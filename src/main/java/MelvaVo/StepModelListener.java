/*
 * Callbacks a step model sends on change, step selection and update.
 */
package MelvaVo;

public interface StepModelListener {
    public abstract void onModelChanged(StepModel model);
    public abstract void onStepSelected(DataSourceView step);
    public abstract void onModelUpdated();
}

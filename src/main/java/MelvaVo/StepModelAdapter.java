package MelvaVo;

/**
 * A StepModelListener that ignores every callback; subclasses override the ones they need.
 */
public abstract class StepModelAdapter implements StepModelListener {
    /**
     * Each callback is empty, so a subclass overrides only those it needs.
     */
    @Override
    public void onModelChanged(StepModel model) {
    }

    @Override
    public void onStepSelected(DataSourceView step) {
    }

    @Override
    public void onModelUpdated() {
    }
}

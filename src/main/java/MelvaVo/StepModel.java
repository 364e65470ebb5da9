package MelvaVo;

import java.util.List;

/**
 * An ordered list of protocol steps with at most one selected step, and the listeners told of
 * changes to either.
 */
public interface StepModel {
    public int size();

    public List getStepModels();

    /**
     * Listeners hear of changes to the step list and to the selection.
     */
    public void addListener(StepModelListener listener);

    public void clearSelection();

    public void selectStep(DataSourceView step);

    public DataSourceView getSelectedStep();
}

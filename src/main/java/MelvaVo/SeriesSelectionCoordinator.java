/*
 * Keeps a single step selection across a step library and two prior-study views, no-priors and
 * priors, held in tabs. Listeners on the library's category model, on each view's panel model and
 * on the tab pane clear the other sources when one gains a selection. They then notify two lists.
 * Selection listeners hear which panel and step were set or cleared and which panel is showing;
 * state listeners hear the chosen item or a reset. A reset is sent only when no source holds a
 * selection.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SeriesSelectionCoordinator
{
    private final StepLibraryPanel stepLibrary;
    private final PriorsTabbedPane priorsTabs;

    private final List selectionListeners = new ArrayList();
    private final List stateListeners = new ArrayList();

    public SeriesSelectionCoordinator(StepLibraryPanel stepLibrary, PriorsTabbedPane priorsTabs)
    {
        this.stepLibrary = stepLibrary;
        this.priorsTabs = priorsTabs;

        // Hooking the models up here means events from all three sources reach listeners that are
        // added later.
        stepLibrary.getCategoryModel().addListener(createSeriesListener());
        priorsTabs.getNoPriorsView().getPanelModel().addListener(createViewListener(priorsTabs.getNoPriorsView()));
        priorsTabs.getPriorsView().getPanelModel().addListener(createViewListener(priorsTabs.getPriorsView()));

        priorsTabs.addChangeListener(createTabChangeListener());
    }

    public void addSelectionListener(StepListener listener)
    {
        selectionListeners.add(listener);
    }

    public void addStateListener(StepListener listener)
    {
        stateListeners.add(listener);
    }

    public StepModelList getActiveDisplay()
    {
        // The selected tab is compared by identity with the no-priors scroll pane; any other tab
        // counts as the priors view.
        if (priorsTabs.getSelectedComponent() == priorsTabs.getNoPriorsView().getScrollPane()) {
            return (StepModelList)priorsTabs.getNoPriorsView().getPanelModel();
        } else {
            return (StepModelList)priorsTabs.getPriorsView().getPanelModel();
        }
    }

    private ChangeListener createTabChangeListener()
    {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Switching tabs only reports the now-visible panel and changes no selection.
                StepModelList panel = getActiveDisplay();
                notifyDisplay(panel);
            }
        };
    }

    private StepModelListener createViewListener(final StepLibraryView view)
    {
        return new StepModelAdapter() {
            @Override
            public void onModelChanged(StepModel stepModel) {
                DataSourceView selection = stepModel.getSelectedStep();
                // When the selection is cleared, selection listeners are told first; state
                // listeners are reset only if the library is idle as well.
                if (selection == null) {
                    notifyCleared();
                    if (isIdle()) {
                        notifyReset();
                    }
                } else {
                    notifySelection((StepModelList)stepModel, selection);
                }
            }

            @Override
            public void onStepSelected(DataSourceView step)
            {
                // The library and the other view drop their selections before listeners hear of
                // this one.
                stepLibrary.getCategoryModel().clearSelection();
                if (priorsTabs.getNoPriorsView() == view) {
                    priorsTabs.getPriorsView().getPanelModel().clearSelection();
                } else {
                    priorsTabs.getNoPriorsView().getPanelModel().clearSelection();
                }
                notifySelection((StepModelList)view.getPanelModel(), step);

                // State listeners receive a new node built from the step's source with both option
                // flags false.
                SelectableItem item = stepLibrary.createStepNodeWithOptions(step.getSource(), false, false);
                notifyStateChanged(item);
            }

            @Override
            public void onModelUpdated()
            {
                // After an update, the cleared and reset checks run separately, so both can fire.
                if (hasNoSelection()) {
                    notifyCleared();
                }
                if (isIdle()) {
                    notifyReset();
                }
            }
        };
    }

    private boolean hasNoSelection()
    {
        DataSourceView noPriorsSelection = priorsTabs.getNoPriorsView().getPanelModel().getSelectedStep();
        DataSourceView priorsSelection = priorsTabs.getPriorsView().getPanelModel().getSelectedStep();
        return noPriorsSelection == null && priorsSelection == null;
    }

    private boolean isIdle()
    {
        // Idle means neither view nor the library's category model has a selection.
        return hasNoSelection() && stepLibrary.getCategoryModel().getSelected() == null;
    }

    private StepListener createSeriesListener()
    {
        return new StepListener() {
            @Override
            public void onStep(SelectableItem item)
            {
                // A library choice clears both views, announces a cleared step selection, and then
                // passes the item to state listeners.
                priorsTabs.getNoPriorsView().getPanelModel().clearSelection();
                priorsTabs.getPriorsView().getPanelModel().clearSelection();
                notifyCleared();
                notifyStateChanged(item);
            }

            @Override
            public void onClear()
            {
                // Clearing the library resets state only when the views hold no selection either.
                if (isIdle()) {
                    notifyReset();
                }
            }
        };
    }

    private void notifySelection(StepModelList panel, DataSourceView step)
    {
        // Listeners are called in registration order, directly on the calling thread.
        for (Object object : selectionListeners) {
            StepListener listener = (StepListener)object;
            listener.onStepSet(panel, step);
        }
    }

    private void notifyCleared()
    {
        for (Object object : selectionListeners) {
            StepListener listener = (StepListener)object;
            listener.onStepCleared();
        }
    }

    private void notifyDisplay(StepModelList panel)
    {
        for (Object object : selectionListeners) {
            StepListener listener = (StepListener)object;
            listener.onStepSelected(panel);
        }
    }

    private void notifyStateChanged(SelectableItem item)
    {
        // State listeners get the onStep and onClear callbacks, while selection listeners get
        // onStepSet, onStepCleared and onStepSelected.
        for (Object object : stateListeners) {
            StepListener listener = (StepListener)object;
            listener.onStep(item);
        }
    }

    private void notifyReset()
    {
        for (Object object : stateListeners) {
            StepListener listener = (StepListener)object;
            listener.onClear();
        }
    }
}

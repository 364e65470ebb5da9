/*
 * Shows a step list in a scroll pane that takes drops and lets its step panels be dragged. The
 * constructor wraps the panel factory so each created panel is made draggable, takes the inner
 * StepListPane's view as its own viewport view, and installs each drop enabler on itself. A
 * listener on the panel model switches between the drop hint and no message as the list fills or
 * empties. Selection is kept by enabling the flag model of one highlight panel after disabling all
 * the others.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragEnabler;
import com.syrobex.lib.guiutilities.dnd.DropEnabler;

import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DraggableStepListPane extends MessageScrollPane implements StepLibraryView
{
    /**
     * Builds the step panels; only the view of its scroll pane is shown, inside this pane.
     */
    private final StepListPane stepView;
    private final StepModelList model;
    private static final String dropHint = "Drop steps here";

    public DraggableStepListPane(StepModelList model,
                         final StepPanelFactory provider,
                         List dropEnablers,
                         final DragEnabler dragEnabler) {
        this.model = model;
        // The factory is wrapped before StepListPane is built, so every panel it creates is
        // already draggable.
        StepPanelFactory providerWithDrag = withDragSupport(provider, dragEnabler);
        stepView = new StepListPane(model, providerWithDrag);
        // Adding the inner view to this viewport moves it out of the inner scroll pane, so this
        // pane does the scrolling.
        setViewportView(stepView.getScrollPane().getViewport().getView());
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // A null list installs no drop support; each element must be a DropEnabler or the cast
        // throws ClassCastException.
        if (dropEnablers != null) {
            for (Object element : dropEnablers) {
                DropEnabler dropEnabler = (DropEnabler) element;
                dropEnabler.enableDropSupport(this);
            }
        }

        // An empty model shows the hint from the start; the listener below updates it on later
        // changes.
        if (model.size() == 0) {
            setMessage(dropHint);
        }
        stepView.getPanelModel().addListener(new StepModelAdapter() {
            @Override
            public void onModelChanged(StepModel listModel) {
                if (listModel.size() != 0) {
                    setMessage(null);
                } else {
                    setMessage(dropHint);
                }
            }
        });
    }

    /**
     * With a null drag enabler the panels are returned as the original factory made them.
     */
    private static StepPanelFactory withDragSupport(final StepPanelFactory provider, final DragEnabler dragEnabler) {
        return new StepPanelFactory() {
            @Override
            public ActionComponent create(ViewStateHolder dataSource) {
                ActionComponent p = provider.create(dataSource);
                if (dragEnabler != null) {
                    dragEnabler.enableDragSupport(p.getComponent());
                }
                return p;
            }
        };
    }

    @Override
    public List getItems() {
        return stepView.getItems();
    }

    @Override
    public JScrollPane getScrollPane() {
        return this;
    }

    @Override
    public StepModelList getPanelModel() {
        return model;
    }

    @Override
    public void setLoadedState(boolean isLoaded) {
        stepView.setLoadedState(isLoaded);
    }

    public List getStepList() {
        return stepView.getStepPanels();
    }

    public void addStep(ViewStateHolder dataSource) {
        stepView.scrollToStep(dataSource);
    }

    /**
     * Everything is cleared first, so at most one panel is selected; an out-of-range index such as
     * -1 or the list size leaves none selected.
     */
    public void selectStep(int index) {
        clearSelection();
        List stepList = getStepList();
        if ((index >= 0) && (index < stepList.size())) {
            ObservableFlag m = ((HighlightPanel)stepList.get(index)).getModel();
            m.setEnabled(true);
        }
    }

    /**
     * Each panel is cast to HighlightPanel; a panel of another type makes this throw.
     */
    public void clearSelection() {
        for (Object stepPanel : getStepList()) {
            ((HighlightPanel)stepPanel).getModel().setEnabled(false);
        }
    }
}

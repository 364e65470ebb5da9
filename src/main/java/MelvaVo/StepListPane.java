/*
 * Horizontally scrolling strip of step widgets built from a StepModel. The factory makes one
 * widget per model step, and clicking a widget selects its step in the model while selection is
 * enabled. A listener on the model rebuilds the whole strip when the model changes and scrolls to
 * a step when one is selected. Each rebuild lays the widgets out with spacer panels between them
 * and scrolls to the model's selected step.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Panel.ScrollablePanel;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class StepListPane extends JScrollPane implements StepLibraryView {
    public static final int LARGE_SPACING = 12;
    public static final int SMALL_SPACING = 6;

    private final JPanel stepPanel;
    private final StepModel model;
    private final StepPanelFactory viewFactory;
    private List stepViews;
    private boolean selectionEnabled = true;

    public StepListPane(StepModel model, StepPanelFactory viewFactory) {
        this.model = model;
        this.viewFactory = viewFactory;

        this.stepPanel = new ScrollablePanel(20, 5, true, false);
        setViewportView(stepPanel);

        // With no vertical scrollbar and a horizontal one as needed, the strip scrolls sideways
        // only.
        setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The first build happens before the listener is added, so the strip is filled without
        // waiting for a model event.
        rebuildSteps();
        model.addListener(new StepModelAdapter() {
            @Override
            public void onModelChanged(StepModel newModel) {
                rebuild(StepListPane.this);
            }
            
            @Override
            public void onStepSelected(DataSourceView step) {
                StepListPane.this.scrollToStep(step);
            }
        });
    }

    @Override
    public JScrollPane getScrollPane() {
        return this;
    }

    @Override
    public StepModel getPanelModel() {
        return model;
    }

    @Override
    public List getItems() {
        // Returns a read-only snapshot, so a later rebuild does not change a list a caller already
        // holds.
        return Collections.unmodifiableList(new ArrayList(stepViews));
    }

    /**
     * Collects the stepPanel children that are HighlightPanel instances, which includes every
     * spacer made by buildLayoutComponents.
     */
    public List getStepPanels() {
        List list = new ArrayList();
        for (int i = 0; i < stepPanel.getComponentCount(); ++i) {
            Component child = stepPanel.getComponent(i);
            if (child instanceof HighlightPanel) {
                list.add((HighlightPanel)child);
            }
        }

        return list;
    }

    /**
     * Matching is by identity on each widget's action model; if no widget matches, nothing
     * scrolls.
     */
    public void scrollToStep(ViewStateHolder pc) {
        ActionComponent step = findStepWidget(pc);
        if (step == null) {
            return;
        }

        // The widget component is a direct child of stepPanel, so its bounds are already in the
        // coordinates scrollRectToVisible expects.
        final Rectangle rectangleInParent = SwingUtilities.convertRectangle(stepPanel, step.getComponent().getBounds(), stepPanel);
        stepPanel.scrollRectToVisible(rectangleInParent);
    }

    private ActionComponent findStepWidget(ViewStateHolder pc) {
        for (final ActionComponent widget : (List<ActionComponent>)getItems()) {
            if (widget.getActionModel() == pc) {
                return widget;
            }
        }

        return null;
    }

    @Override
    public void setLoadedState(boolean loaded) {
        // While false, clicks on step widgets are ignored instead of being forwarded to the model.
        selectionEnabled = loaded;
    }

    private void selectStep(ActionComponent step) {
        if (selectionEnabled) {
            model.selectStep((DataSourceView)step.getActionModel());
        }
    }

    /**
     * The widgets must be stored before scrolling, because findStepWidget searches the list in
     * stepViews.
     */
    private void rebuildSteps() {
        stepViews = createStepWidgets();
        layoutSteps(stepViews);
        scrollToStep(model.getSelectedStep());
    }

    private List createStepWidgets() {
        final List widgets = new ArrayList();
        for (final DataSourceView step : (List<DataSourceView>) model.getStepModels()) {
            widgets.add(createStepWidget(step));
        }

        return widgets;
    }

    private ActionComponent createStepWidget(ViewStateHolder pc) {
        ActionComponent widget = viewFactory.create(pc);
        if(widget == null) {
            // A factory that returns null fails here, and the exception names the step model it
            // could not handle.
            throw new IllegalArgumentException("Unable to create basic step view"
                    + " for step model: " + pc);
        }
        widget.addActionListener(createStepListener(widget));
        return widget;
    }

    /**
     * The listener captures its own widget, so each click selects that widget's step.
     */
    private ActionListener createStepListener(final ActionComponent step) {
        return new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        selectStep(step);
                    }
                };
    }

    private void layoutSteps(List steps) {
        // The steps below change the Swing component tree, which belongs on the event dispatch
        // thread; the check runs before any change.
        EventQueueUtilities.ensureEventDispatcherThread();

        stepPanel.removeAll();
        int maxSteps = getMaxStepCount(steps);
        // The layout gets three quarters of the largest source count; for example, a largest count
        // of 4 gives 3.0f.
        stepPanel.setLayout(new ProportionalScrollLayout(maxSteps * 0.75f));
        for (final JComponent child : (List<JComponent>) buildLayoutComponents(steps)) {
            stepPanel.add(child);
        }

        stepPanel.validate();

        // The enclosing split pane, if there is one, is repainted as well; without one, nothing
        // more happens.
        final Component splitPane = GuiUtilities.getAncestorOfClass(stepPanel,
                JSplitPane.class);
        if (splitPane != null) {
            splitPane.repaint();
        }
    }

    private int getMaxStepCount(List steps) {
        // Starting at one keeps the layout argument at 0.75 or above for an empty list or zero
        // counts.
        int maxSteps = 1; // never below one
        for (final ActionComponent child : (List<ActionComponent>)steps) {
            final ViewStateHolder stepModel = child.getActionModel();
            maxSteps = Math.max(maxSteps, stepModel.getSource().getCount());
        }

        return maxSteps;
    }

    private List buildLayoutComponents(List steps) {
        final List components = new ArrayList();
        for (final ActionComponent child : (List<ActionComponent>)steps) {
            components.add(child.getComponent());
        }

        // The size grows while the loop runs, so widgets land at odd indexes. For widgets A, B and
        // C: a small spacer goes in at 0, then large spacers at 2 and 4, giving s A L B L C.
        for (int i = 0; i < components.size(); ++i) {
            if (i == 0) {
                components.add(i, createSmallSpacer());
            } else if (i % 2 == 0) {
                components.add(i, createLargeSpacer());
            }
        }

        // An empty list gets a lone small spacer; otherwise a trailing large spacer follows the
        // last widget, as in s A L B L C L.
        if (components.isEmpty()) {
            components.add(createSmallSpacer());
        } else {
            components.add(createLargeSpacer());
        }

        return components;
    }

    private static HighlightPanel createSmallSpacer() {
        return new HighlightPanel(SMALL_SPACING, new ObservableFlag(false));
    }

    private static HighlightPanel createLargeSpacer() {
        return new HighlightPanel(LARGE_SPACING, new ObservableFlag(false));
    }

    /**
     * Used by the model listener to rebuild the strip on model changes.
     */
    public static void rebuild(StepListPane pane) {
        pane.rebuildSteps();
    }

    /**
     * Static entry to the private selectStep, which checks the same selection-enabled flag.
     */
    public static void selectStep(StepListPane pane, ActionComponent step) {
        pane.selectStep(step);
    }
    
    
}

/*
 * Presents a library of study protocol rules as one shared rule table above a preview of the
 * single selected rule, inside a titled panel that also holds the action panel's component.
 * Outside the MG layout the table sits in tabs, and each tab switch moves the table into the
 * chosen tab, swaps its column set and closes the open view. A background check of the classifier
 * status decides whether the procedure code and uniform study tabs are added. Item callbacks cast
 * to rules and update rows, flags and selection, and detachListener removes the event bus
 * registration made by the constructor.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import GuiUtilities.Dialog.ValidatorUtils;
import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;
import com.syrobex.viewer.studyclassifiermatchingrules.MatchingRuleType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProtocolLibraryController extends RepositoryPanel
{
    private static final String procedureCodeTabTitle = "Procedure Code";
    private static final String uniformStudyTabTitle = "Uniform Study Descriptor";
    private static final String studyDescriptionTabTitle = "Study Description";
    private static final String allRulesTabTitle = "All Rules";
    private static final int initTimeoutMillis = 20000;
    private static final String protocolLibraryTitle = "Protocol Library";
    /**
     * Static, so one label instance serves as the placeholder for every controller.
     */
    private static final JLabel previewHintLabel = createPreviewHintLabel();
    /**
     * The single table instance that updateSelectedTab moves between tab panels, wrapped in a
     * fresh scroll pane each time.
     */
    public final ProtocolExplorerTable ruleTable;
    private final ChangeListener tabChangeListener;
    private final JPanel mainPanel;
    private final ContactListSource classifierStatus;
    /**
     * Field initializers run before the constructor body, so the listener already exists when the
     * constructor registers it on the event bus.
     */
    private final EventListener eventListener = createEventListener();
    private final JPanel previewPanel;
    /**
     * Index of the preview pane's selected tab, recorded by tabChangeListener so the next preview
     * opens on the same tab; starts at the first tab.
     */
    private int previewTabIndex = 0;
    /**
     * Rule currently shown in the preview; compared by UUID to skip rebuilding, and cleared
     * whenever the selection is not exactly one row.
     */
    private StudyViewDefinition selectedRule;
    /**
     * Null under the MG layout, where the table is shown without tabs.
     */
    private final JTabbedPane tabbedPane;
    private final JPanel allRulesPanel = createBorderPanel();
    private final JPanel procedureCodePanel = createBorderPanel();
    private final JPanel uniformStudyPanel = createBorderPanel();
    private final JPanel studyDescriptionPanel = createBorderPanel();
    /**
     * Passed unchanged to each rule editor panel.
     */
    private final int ruleLimit;
    private final ProtocolRepository eventBus;
    
    public ProtocolLibraryController(final ProtocolRepository eventBus, final PreferenceNodeInterface pni, final DisplayHost context, final ContactListSource classifierStatus, final boolean readOnly, final int ruleLimit) {
        super(context, context.getPrimary(), readOnly, StepKind.COMPLETE, "Protocol");
        this.eventBus = eventBus;
        // This registration is undone in detachListener.
        this.eventBus.addListener(NotificationEvent.class, this.eventListener);
        this.ruleLimit = ruleLimit;
        this.classifierStatus = classifierStatus;
        this.ruleTable = new ProtocolExplorerTable(new StudyTableStructure(context.getLayout(), this.createRowFilter()), pni);
        this.ruleTable.setRowHeightEnabled(true);
        ((ResultRowTableModel) this.ruleTable.getModel()).setRowFilter(this.createRowListener());
        this.tabChangeListener = this.createTabChangeListener();
        this.addTableListeners();
        // Created before the tabbed pane because selecting a tab during waitForClassifierInit
        // leads to closeView and updatePreview, which fill this panel.
        this.previewPanel = new JPanel(new CardLayout());
        if (context.getLayout() != NameFormatter.MG) {
            this.tabbedPane = this.createTabbedPane();
            // Runs only when tabs exist, since it selects a tab and may add more tabs to the pane.
            this.waitForClassifierInit(this.classifierStatus);
        }
        else {
            this.tabbedPane = null;
        }
        // Built after tabbedPane is assigned because getTopComponent tests it for null to choose
        // between the tabs and a bare scroll pane.
        this.mainPanel = this.createMainPanel();
        this.showDefaultContent();
    }
    
    @Override
    public void detachListener() {
        this.eventBus.removeListener(NotificationEvent.class, this.eventListener);
        super.detachListener();
    }
    
    /**
     * Builds a name validator from the table's row values. Removing the rule's own title first
     * lets the rule keep its current name; with a null rule every existing name counts, and
     * List.remove drops only the first equal entry.
     */
    public ValueValidator validatorExcluding(final StudyViewDefinition rule) {
        final List rowValues = ((ResultRowTableModel) this.ruleTable.getModel()).getRowValues();
        if (rule != null) {
            rowValues.remove(rule.getTitle());
        }
        return NameDialogs.createNameValidator(rowValues);
    }
    
    @Override
    public JComponent getContentComponent() {
        return this.mainPanel;
    }
    
    private ClassifierSettings getClassifierSettings() {
        return this.getDataSource().getPrimary();
    }
    
    /**
     * Replaces all rows from three collections keyed by access level; a missing key passes null
     * for that group.
     */
    @Override
    public void setFilters(final Map map) {
        ((ResultRowTableModel) this.ruleTable.getModel()).replaceRows((Collection) map.get(LibraryAccessLevel.PRIVATE), (Collection) map.get(LibraryAccessLevel.PUBLIC), (Collection) map.get(LibraryAccessLevel.ACTIVE));
    }
    
    /**
     * The callable polls isOnline for at most 20000 ms and returns either the status text or a
     * fixed timeout message; that string, handed to the adapter through the event-thread invoker,
     * decides which extra tabs appear.
     */
    private void waitForClassifierInit(final ContactListSource classifierStatus) {
        final Callable call = (Callable)new Callable() {
            @Override
            public Object call() throws Exception {
                final long currentTimeMillis = System.currentTimeMillis();
                // The loop has an empty body and only spins, re-reading isOnline until it turns
                // true or 20000 ms have passed since the start.
                while (!classifierStatus.isOnline() && System.currentTimeMillis() - currentTimeMillis < 20000l) {}
                if (classifierStatus.isOnline()) {
                    return classifierStatus.getStatusText();
                }
                return "Timeout while attempting to verify study classifier initialization";
            }
        };
        final CallAdapter adapter = (CallAdapter)new CallAdapter() {
            @Override
            public void handleSuccess(final Object o) {
                // The status text and the timeout message both go through the same validity check.
                // A valid string adds the procedure code and uniform study tabs and selects the
                // latter; otherwise only the two initial tabs stay.
                if (ValidatorUtils.isValid((String)o)) {
                    Log.trace("ProtocolLibraryController: Shows all matching rule tabs ");
                    GuiUtilities.addTab(ProtocolLibraryController.getTabbedPane(ProtocolLibraryController.this), "Procedure Code", ProtocolLibraryController.getProcedureCodePanel(ProtocolLibraryController.this));
                    GuiUtilities.addTab(ProtocolLibraryController.getTabbedPane(ProtocolLibraryController.this), "Uniform Study Descriptor", ProtocolLibraryController.getUniformStudyPanel(ProtocolLibraryController.this));
                    // Changing the selection fires the tab pane's listener, which moves the table
                    // into this tab and closes the current view.
                    ProtocolLibraryController.getTabbedPane(ProtocolLibraryController.this).setSelectedComponent(ProtocolLibraryController.getUniformStudyPanel(ProtocolLibraryController.this));
                }
                else {
                    Log.trace("ProtocolLibraryController: Shows only study description rule tab: " + o);
                }
            }
        };
        // Selecting this tab fires the change listener, which is what first places the table into
        // a tab. The listener was attached only after the initial tabs were added, so adding them
        // did not move the table.
        this.tabbedPane.setSelectedComponent(this.studyDescriptionPanel);
        CallableUtilities.execute(call, adapter, Invoker.EVENT_THREAD_INVOKER);
    }
    
    /**
     * Any NotificationEvent closes the open view without changes, but only while the data source's
     * layout is MG.
     */
    private EventListener createEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(final EventObject eventObject) {
                if (ProtocolLibraryController.dataSourceOf(ProtocolLibraryController.this).getLayout() == NameFormatter.MG) {
                    ProtocolLibraryController.this.closeView(false);
                }
            }
        };
    }
    
    /**
     * Records the preview pane's selected tab. Index -1, meaning no selection, is ignored so the
     * remembered tab is kept.
     */
    private ChangeListener createTabChangeListener() {
        return new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent changeEvent) {
                final JTabbedPane tabbedPane = (JTabbedPane)changeEvent.getSource();
                if (tabbedPane.getSelectedIndex() != -1) {
                    ProtocolLibraryController.setPreviewTabIndex(ProtocolLibraryController.this, tabbedPane.getSelectedIndex());
                }
            }
        };
    }
    
    /**
     * Forwards a row's active flag change to the classifier settings for that rule.
     */
    private DisplayUpdateListener createRowListener() {
        return new DisplayUpdateListener() {
            @Override
            public void notifyChanged(final StudyViewDefinition rule, final boolean active) {
                ProtocolLibraryController.classifierSettingsOf(ProtocolLibraryController.this).setRuleFlag(rule, active);
            }
        };
    }
    
    /**
     * Re-enables the table that resetController disables, then refreshes the preview for the
     * current selection.
     */
    @Override
    public void closeView(final boolean b) {
        super.closeView(b);
        this.ruleTable.setEnabled(true);
        this.updatePreview();
    }
    
    @Override
    public void resetController() {
        super.resetController();
        this.ruleTable.setEnabled(false);
    }
    
    private JPanel createMainPanel() {
        // Fills the preview panel with the hint before the panel is placed into the split pane.
        this.showPreviewPlaceholder();
        // Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the table or tabs sit above the preview;
        // a resize weight of 0.75 gives the top three quarters of any extra height.
        final JSplitPane splitPane = new JSplitPane(0);
        splitPane.setContinuousLayout(true);
        splitPane.setResizeWeight(0.75);
        splitPane.setTopComponent(this.getTopComponent());
        splitPane.setBottomComponent(this.previewPanel);
        // The north region holds the action panel's component, and the split pane fills the
        // center.
        return ViewEditorPanels.createNorthCenterPanel("Protocol Library", this.getController().getComponent(), splitPane);
    }
    
    private JComponent getTopComponent() {
        return (this.tabbedPane == null) ? this.createTableScrollPane() : this.tabbedPane;
    }
    
    @Override
    public Collection getAllItems() {
        return this.ruleTable.getSelectedItems();
    }
    
    private JTabbedPane createTabbedPane() {
        final JTabbedPane tabbedPane = new JTabbedPane();
        // Tabs run from right to left.
        tabbedPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        GuiUtilities.addTab(tabbedPane, "All Rules", this.allRulesPanel);
        GuiUtilities.addTab(tabbedPane, "Study Description", this.studyDescriptionPanel);
        // Attached after the first tabs are added, so only later selection changes move the table
        // and close the open view.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent changeEvent) {
                ProtocolLibraryController.refreshSelectedTab(ProtocolLibraryController.this);
                ProtocolLibraryController.this.closeView(false);
            }
        });
        return tabbedPane;
    }
    
    /**
     * Empties all four panels and re-adds the table only to the selected one. A Swing component
     * can have only one parent, so the table has to leave its old tab. A selected component that
     * is none of the four panels leaves the table in no panel.
     */
    private void updateSelectedTab() {
        final Component selectedComponent = this.tabbedPane.getSelectedComponent();
        this.procedureCodePanel.removeAll();
        this.uniformStudyPanel.removeAll();
        this.studyDescriptionPanel.removeAll();
        this.allRulesPanel.removeAll();
        if (this.procedureCodePanel == selectedComponent) {
            this.ruleTable.showProcedureCodeColumns();
            this.procedureCodePanel.add(this.createTableScrollPane(), "Center");
        }
        else if (this.uniformStudyPanel == selectedComponent) {
            this.ruleTable.showUsdColumns();
            this.uniformStudyPanel.add(this.createTableScrollPane(), "Center");
        }
        else if (this.studyDescriptionPanel == selectedComponent) {
            this.ruleTable.showStudyDescriptionColumns();
            this.studyDescriptionPanel.add(this.createTableScrollPane(), "Center");
        }
        else if (this.allRulesPanel == selectedComponent) {
            this.ruleTable.showAllColumns();
            this.allRulesPanel.add(this.createTableScrollPane(), "Center");
        }
    }
    
    /**
     * BorderLayout with no gaps and no border, so a scroll pane added at Center fills the tab.
     */
    private static JPanel createBorderPanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBorder(null);
        return panel;
    }
    
    /**
     * The transparent scroll pane and viewport let the table's background show through; a new pane
     * is made for every placement.
     */
    private JScrollPane createTableScrollPane() {
        final JScrollPane scrollPane = new JScrollPane(this.ruleTable);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        return scrollPane;
    }
    
    private void addTableListeners() {
        this.ruleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent listSelectionEvent) {
                // While the table applies a custom filter, selection changes do not close the
                // view.
                if (ProtocolLibraryController.this.ruleTable.isCustomFilter()) {
                    return;
                }
                // Passes true here, where tab switches and notification events pass false; the
                // override then re-enables the table and refreshes the preview.
                ProtocolLibraryController.this.closeView(true);
            }
        });
        this.ruleTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent mouseEvent) {
                // Only a left double-click on an existing row triggers the edit action; other
                // clicks just follow normal table selection.
                if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
                    return;
                }
                if (mouseEvent.getClickCount() != 2) {
                    return;
                }
                if (!ProtocolLibraryController.this.ruleTable.rowExistsAt(mouseEvent.getPoint())) {
                    return;
                }
                fireAction(actionPanelOf(ProtocolLibraryController.this).getEditAction(), mouseEvent);
            }
        });
    }
    
    /**
     * Does nothing when the action is disabled. Otherwise it builds an ActionEvent from the mouse
     * event's source and id, with the action's command under the key that
     * Action.ACTION_COMMAND_KEY names.
     */
    private static void invokeAction(final Action action, final MouseEvent mouseEvent) {
        if (!action.isEnabled()) {
            return;
        }
        action.actionPerformed(new ActionEvent(mouseEvent.getSource(), mouseEvent.getID(), (String)action.getValue("ActionCommandKey")));
    }
    
    private static JLabel createPreviewHintLabel() {
        final JLabel label = new JLabel("Select one protocol to preview");
        // 0 is SwingConstants.CENTER.
        label.setHorizontalAlignment(0);
        return label;
    }
    
    private void showPreviewPlaceholder() {
        this.previewPanel.removeAll();
        // Padding of 30 pixels above and below frames the hint; updatePreview sets it back to zero
        // for a real preview.
        this.previewPanel.setBorder(new EmptyBorder(30, 0, 30, 0));
        // Under CardLayout the only card, this label, is the one shown.
        this.previewPanel.add(ProtocolLibraryController.previewHintLabel, "label");
        this.previewPanel.validate();
    }
    
    private void updatePreview() {
        // Zero or several selected rows show the hint and forget the previewed rule, so selecting
        // that rule again later rebuilds its preview.
        if (this.ruleTable.getSelectedItems().size() != 1) {
            this.showPreviewPlaceholder();
            this.selectedRule = null;
            return;
        }
        final LabeledItem selectableItem = this.ruleTable.getSelectedEntry();
        final StudyViewDefinition rule = selectableItem.getViewDefinition();
        // The same rule, matched by UUID, keeps the existing pane and its tab. For example, a
        // selection event that leaves that rule selected rebuilds nothing.
        if (this.selectedRule != null && rule.getUuid().equals(this.selectedRule.getUuid())) {
            return;
        }
        this.selectedRule = rule;
        this.previewPanel.removeAll();
        this.previewPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        final ListPair listPair = new ListPair(rule, StepViewFactory.createStepFactory());
        final StepPanelFactory resultFactory = StepViewFactory.createStepPanelProvider(this.getDataSource().getSelection(), StepViewFactory.blackColor);
        try {
            final PriorsTabbedPane previewPane = PriorsTabbedPane.create(listPair, StepViewFactory.createStepViewProvider(resultFactory, StepViewFactory.blackColor));
            // The listener is attached before the selection below, so restoring the index records
            // the same value again.
            previewPane.addChangeListener(this.tabChangeListener);
            this.previewPanel.add(previewPane, "preview");
            // Reopens the tab index last chosen in a preview. An index beyond this pane's tab
            // count makes JTabbedPane throw, and the catch below turns that into the message card.
            previewPane.setSelectedIndex(this.previewTabIndex);
        }
        catch (Exception e) {
            final JLabel label = new JLabel("Cannot preview the selected protocol");
            label.setHorizontalAlignment(0);
            this.previewPanel.add(label, "info");
            Log.exception("Cannot get the preview pane for protocol '" + selectableItem.getLabel() + "'", e);
        }
        // Relayouts the panel after its children were replaced.
        this.previewPanel.validate();
    }
    
    private UnsupportedStepChecker createRowFilter() {
        return new UnsupportedStepChecker() {
            @Override
            public boolean isUnsupported(final int i) {
                // The view row is converted to a model row because sorting or filtering can
                // reorder rows. The result is true when any step of that row's rule can be handled
                // by the current selection's factory.
                final ViewerComponentFactory study = ProtocolLibraryController.filterDataSourceOf(ProtocolLibraryController.this).getSelection();
                final ProtocolExplorerTable panel = ProtocolLibraryController.this.getRuleTable();
                final int convertRowIndexToModel = panel.convertRowIndexToModel(i);
                return ProtocolLibraryController.matchesAnyStep(study, ((ResultRowTableModel) panel.getModel()).getRow(convertRowIndexToModel).getViewDefinition());
            }
        };
    }
    
    /**
     * Extra steps are tested before regular steps, and the first match returns true; a rule with
     * no steps gives false.
     */
    private static boolean containsMatchingItem(final ViewerComponentFactory viewerComponentFactory, final StudyViewDefinition studyViewDefinition) {
        final ArrayList list = new ArrayList();
        list.addAll(studyViewDefinition.getExtraSteps());
        list.addAll(studyViewDefinition.getSteps());
        for (final KeyedSet keyedSet : (List<KeyedSet>) list) {
            if (viewerComponentFactory.canHandle(keyedSet)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Shows an editor for the rule, built from the data source, the read-only flag, a name
     * validator that excludes this rule's title, the async return and the rule limit.
     */
    public void loadRule(final StudyViewDefinition rule, final AsyncReturn ar) {
        this.showContent(new ProtocolStepsEditorPanel(this.getDataSource(), this.isReadOnly(), rule, this.validatorExcluding(rule), ar, this.ruleLimit).getPanel());
    }
    
    /**
     * Refreshes the rule's row, forces its flag on, then selects it.
     */
    public void replaceRule(final StudyViewDefinition rule) {
        ((ResultRowTableModel) this.ruleTable.getModel()).refreshRow(rule);
        ((ResultRowTableModel) this.ruleTable.getModel()).setRowFlag(((ResultRowTableModel) this.ruleTable.getModel()).findRow(rule), true);
        this.ruleTable.selectRow(((ResultRowTableModel) this.ruleTable.getModel()).indexOfRow(rule));
    }
    
    /**
     * Refreshes and selects the row while keeping its current flag.
     */
    public void updateRule(final StudyViewDefinition rule) {
        this.updateRuleState(rule, false);
    }
    
    /**
     * The row's current flag is pushed into the classifier settings only when the rule has a row;
     * a new rule gets its row (with no flag pushed, the settings hold it enabled). The row is then
     * always marked active.
     */
    public void applyRuleChange(final StudyViewDefinition rule) {
        final LabeledItem row = ((ResultRowTableModel) this.ruleTable.getModel()).findRow(rule);
        if (row != null) {
            this.getClassifierSettings().setRuleFlag(rule, row.getFlagValue());
        }
        else {
            ((ResultRowTableModel) this.ruleTable.getModel()).refreshRow(rule);
        }
        this.updateRuleState(rule, true);
    }
    
    /**
     * The Active flag is ORed with b: true always makes the row active, and false keeps its
     * current state. A rule with no row is ignored.
     */
    private void updateRuleState(final StudyViewDefinition studyViewDefinition, final boolean b) {
        final LabeledItem row = ((ResultRowTableModel) this.ruleTable.getModel()).findRow(studyViewDefinition);
        if (row == null) {
            return;
        }
        ((ResultRowTableModel) this.ruleTable.getModel()).setRowValue(row, studyViewDefinition, row.getFlagValue() || b);
        this.ruleTable.selectRow(((ResultRowTableModel) this.ruleTable.getModel()).indexOfRow(studyViewDefinition));
    }
    
    /**
     * A rule with no row is ignored.
     */
    public void removeRule(final StudyViewDefinition studyViewDefinition) {
        final LabeledItem row = ((ResultRowTableModel) this.ruleTable.getModel()).findRow(studyViewDefinition);
        if (row != null) {
            ((ResultRowTableModel) this.ruleTable.getModel()).removeRow(row);
        }
    }
    
    @Override
    public SelectableItem getItemTree() {
        // The row's label is the rule's description; the action panel's item is labeled by its name.
        final LabeledItem row = (LabeledItem) this.ruleTable.getSelectedItem();
        // Null when nothing is selected; otherwise the item copies the row's payload and title and
        // its checked, visible, editable and required states.
        return (row == null) ? null : SelectableItem.create(row.getPayload(), row.getTitle(), row.isChecked(), row.isVisible(), row.isEditable(), row.isRequired());
    }
    
    /**
     * Returns the rule carrying the new title; the table is not touched here.
     */
    public StudyViewDefinition renameRule(final StudyViewDefinition studyViewDefinition, final String title) {
        return studyViewDefinition.withTitle(title);
    }
    
    /**
     * Builds a copy whose title gets a prefix, so "Head" becomes "Copy of Head", with the same
     * view, description, criteria and both step lists. This constructor takes no UUID or active
     * flag.
     */
    public StudyViewDefinition copyRule(final StudyViewDefinition rule) {
        return new StudyViewDefinition(rule.getView(), "Copy of " + rule.getTitle(), rule.getDescription(), rule.getMatchCriteria(), rule.getSteps(), rule.getExtraSteps());
    }
    
    /**
     * Rebinds the rule's views against this controller's data source.
     */
    public StudyViewDefinition createRule(final StudyViewDefinition studyViewDefinition) {
        return StudyViewDefinition.rebindViews(this.getDataSource(), studyViewDefinition);
    }
    
    public StudyViewDefinition buildRule(final StudyViewDefinition rule, final Match match) {
        // The table's matching rule type picks which slot of the criteria gets the match: study
        // description the first, procedure code the second and USD the third; any other type
        // throws IllegalStateException. Every other field, including UUID and active flag, carries
        // over.
        final MatchingRuleType matchingRuleType = this.ruleTable.getMatchingRuleType();
        StudyMatchCriteria studyMatchCriteria;
        if (matchingRuleType == MatchingRuleType.PROCEDURE_CODE) {
            studyMatchCriteria = rule.getMatchCriteria().withSecondMatch(match);
        }
        else if (matchingRuleType == MatchingRuleType.STUDY_DESCRIPTION) {
            studyMatchCriteria = rule.getMatchCriteria().withFirstMatch(match);
        }
        else {
            if (matchingRuleType != MatchingRuleType.USD) {
                throw new IllegalStateException();
            }
            studyMatchCriteria = rule.getMatchCriteria().withThirdMatch(match);
        }
        return new StudyViewDefinition(rule.getUuid(), rule.isActive(), rule.getView(), rule.getTitle(), rule.getDescription(), studyMatchCriteria, rule.getSteps(), rule.getExtraSteps());
    }
    
    public ProtocolExplorerTable getRuleTable() {
        return this.ruleTable;
    }
    
    public ContactListSource getClassifierStatus() {
        return this.classifierStatus;
    }
    
    public int getRuleLimit() {
        return this.ruleLimit;
    }

	/**
	 * These overrides cast to StudyViewDefinition, so any other Identified type throws
	 * ClassCastException.
	 */
	@Override
	public Identified getParentItem(Identified item) {
		// Resolved by rebinding the rule's views, not by searching the table.
		return createRule((StudyViewDefinition)item);
	}

	@Override
	public void onItemDeleted(Identified item) {
		// Removes the rule's row if one exists.
		removeRule((StudyViewDefinition)item);
		
	}

	@Override
	public void onItemAdded(Identified item) {
		// Adds a row or pushes the row's flag, then marks the row active and selects it.
		applyRuleChange((StudyViewDefinition)item);
		
	}

	@Override
	public void onItemChanged(Identified item) {
		// Refreshes and selects the row without changing its flag.
		updateRule((StudyViewDefinition)item);
		
	}

	@Override
	public void onItemPromoted(Identified item) {
		// Promotion refreshes the row, forces its flag on and selects it.
		replaceRule((StudyViewDefinition)item);
		
	}

	@Override
	public Identified duplicateItem(Identified item) {
		// Produces the "Copy of" rule; nothing is added to the table here.
		return copyRule((StudyViewDefinition)item);
	}

	@Override
	public Identified renameItem(Identified item, String title) {
		return renameRule((StudyViewDefinition)item, title);
	}

	@Override
	public void saveItem(Identified study, AsyncReturn asyncReturn) {
		// Opens the editor panel for the rule and passes asyncReturn along to it, rather than
		// storing anything here.
		loadRule((StudyViewDefinition)study, asyncReturn);
		
	}

	@Override
	public ValueValidator getValidator(Identified item) {
		return validatorExcluding((StudyViewDefinition)item);
	}

	
	/**
	 * These static accessors take an explicit instance and give the anonymous listeners access to
	 * private state.
	 */
	public static JTabbedPane getTabbedPane(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.tabbedPane;
	}
	
	public static JPanel getProcedureCodePanel(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.procedureCodePanel;
	}
	
	public static JPanel getUniformStudyPanel(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.uniformStudyPanel;
	}
	
	public static DisplayHost dataSourceOf(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.getDataSource();
	}

	
	
	/**
	 * Returns the stored index, which is the value passed in.
	 */
	public static int setPreviewTabIndex(final ProtocolLibraryController protocolLibraryController, final int previewTabIndex) {
		return protocolLibraryController.previewTabIndex = previewTabIndex;
	}
	
	public static ClassifierSettings classifierSettingsOf(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.getClassifierSettings();
	}
	
	/**
	 * Runs updateSelectedTab for the tab pane's change listener.
	 */
	public static void refreshSelectedTab(final ProtocolLibraryController protocolLibraryController) {
		protocolLibraryController.updateSelectedTab();
	}
	
	public static ProtocolActionPanel actionPanelOf(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.getController();
	}

	/**
	 * Entry point for invokeAction, used by the table's mouse listener.
	 */
	public static void fireAction(final Action action, final MouseEvent mouseEvent) {
		invokeAction(action, mouseEvent);
	}
	
	/**
	 * Returns the same data source as dataSourceOf.
	 */
	public static DisplayHost filterDataSourceOf(final ProtocolLibraryController protocolLibraryController) {
		return protocolLibraryController.getDataSource();
	}
	
	/**
	 * Used by the row filter; true when any step of the rule can be handled.
	 */
	public static boolean matchesAnyStep(final ViewerComponentFactory viewerComponentFactory, final StudyViewDefinition studyViewDefinition) {
		return containsMatchingItem(viewerComponentFactory, studyViewDefinition);
	}


    
}

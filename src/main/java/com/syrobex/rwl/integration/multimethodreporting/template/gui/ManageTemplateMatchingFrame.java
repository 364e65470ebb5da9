/*
 * A Swing window for viewing and editing report template matching rules, with a filterable table,
 * an HTML preview of the selected template, and save and discard buttons. The constructor builds
 * the model, table, actions and layout in dependency order, because most builder methods read
 * final fields that must already be assigned. show() makes the dialog visible, loads previews
 * behind a progress glass pane, and ties visibility to the session tracker. Saving goes through a
 * CallListener that closes the window on success, offers a conflict dialog when the result lists
 * conflicting rows, or reports an error. close() disposes the dialog and detaches the session
 * listener.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.ActionComboBox;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.previewpanel.HtmlPreviewPanel;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.table.TableActionsAdapter;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.progress.TransparentProgressPanel;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.ReportTemplatePreviewProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.SaveTemplateAssociationConflictDialog.Answer;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateModel;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateModel.TemplateMatchingCriteriaChangeListener;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTable;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTableModel;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTableStructure;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ManageTemplateMatchingFrame implements ManageTemplateMatchingScreen {

    public static final String EDIT_ROW_BUTTON_LABEL = "Edit Selected Row";
    public static final String MARK_ALL_AS = "Mark All As...";
    public static final String MARK_SELECTED_AS = "Mark Selected As...";

    private static final String EDIT_ROW_ACTION_MAP_KEY = "EDIT_ROW";
    private static final String EDIT_MULTIPLE_ROWS_BUTTON_LABEL = "Edit Selected Rows";

    /**
     * Loaded once per class and reused as the dialog's window icon.
     */
    private static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");

    private final EnhancedDialog mDialog;

    /**
     * Repaints the table whenever the model reports a criteria change; registered in
     * setupTemplateTable.
     */
    private final TemplateMatchingCriteriaChangeListener mTemplateCodeChangeListener;

    private final ManageTemplateModel mTemplatesModel;
    private final ManageTemplateTable mTemplateTable;
    private final HtmlPreviewPanel mPreviewPanel;
    private final ReportTemplatePreviewProvider mPreviewProvider;

    /**
     * Shared by the save action, the preview loader and the forced save that follows a conflict
     * override.
     */
    private final TemplatePersister mManageTemplateFramePersister;

    private final Action mSaveAction;
    private final Action mDiscardAction;
    private final SessionIdTracker mSessionIdTracker;
    private final SessionIdListener mSessionIdTrackerListener;
    private final Action mEditMatchAction;
    private final JComboBox mTemplateScopeDropDown;
    private final JComboBox mInactiveDropDown;
    private final Action mChangeActiveEmptyAction;
    private final Action mInactiveForManyAction;
    private final Action mActiveForManyAction;
    private final Action mSelectAllAction;
    /**
     * When false, selecting any public template disables the edit action; see
     * enableEditMatchAction.
     */
    private final boolean mCanEditPublicMatches;

    /**
     * Raw list of ManageTemplateFrameListener; elements are cast back when fired.
     */
    private final List mListeners;

    /**
     * Each panel is installed as the dialog's glass pane while its task runs, blocking input to
     * the window.
     */
    private final TransparentProgressPanel mLoadingProgressPanel;
    private final TransparentProgressPanel mSavingProgressPanel;

    public ManageTemplateMatchingFrame(PreferenceNodeInterface preferenceNode,
            TemplatePersister templatePersister, SessionIdTracker sessionIdTracker,
            ReportTemplatePreviewProvider previewProvider, boolean canEditPublicMatches) {
        // Listener registration and firing run the same check, so mListeners, which has no
        // locking, is only touched from that thread.
        EventQueueUtilities.ensureEventDispatcherThread();

        mListeners = new ArrayList();
        mCanEditPublicMatches = canEditPublicMatches;
        mManageTemplateFramePersister = templatePersister;
        mSessionIdTracker = sessionIdTracker;

        // Created before the save action because the action reads this model when it runs.
        mTemplatesModel = new ManageTemplateModel(new ArrayList());
        mSavingProgressPanel = new TransparentProgressPanel("Saving template matching rules...", false);
        // The save listener built here is also what a successful forced save after a conflict
        // reports to, so both paths end in the same handling.
        mSaveAction = ManageTemplateMatchingFrameActions.createSaveAction(this, mTemplatesModel,
                buildSaveTemplateAssociationsCallListener(), mManageTemplateFramePersister);
        mDiscardAction = ManageTemplateMatchingFrameActions.createDiscardAction(this);
        mTemplateCodeChangeListener = buildCriteriaChangeListener();

        ManageTemplateTableModel templateTableModel = new ManageTemplateTableModel(mTemplatesModel,
                new ManageTemplateTableStructure());
        mTemplateTable = new ManageTemplateTable(templateTableModel, preferenceNode);
        mEditMatchAction = ManageTemplateMatchingFrameActions.createEditMatchAction(this, mTemplateTable);
        // The discard action doubles as the dialog's cancel response, and the edit action as its
        // ok response.
        mDialog = createDialog(mDiscardAction, mEditMatchAction);
        // Starts disabled because no row is selected yet; the selection listener re-enables it.
        mEditMatchAction.setEnabled(false);
        mPreviewPanel = new HtmlPreviewPanel();
        mPreviewPanel.addBottomText(
                "Note: The template in the Preview panel is not an exact rendering of the template on the "
                        + "Multi-Method Reporting window.");

        // Must follow mTemplateTable, since the filter actions inside the combo act on that table.
        mTemplateScopeDropDown = buildTemplateScopeDropDown();

        mChangeActiveEmptyAction = ManageTemplateMatchingFrameActions.createChangeActiveEmptyAction();
        mInactiveForManyAction = ManageTemplateMatchingFrameActions.createChangeActiveForMany(mTemplateTable, false);
        mActiveForManyAction = ManageTemplateMatchingFrameActions.createChangeActiveForMany(mTemplateTable, true);
        // Must follow the three change-active actions, which become the combo's entries; building
        // it earlier would pass nulls.
        mInactiveDropDown = buildInactiveDropDown();
        mSelectAllAction = ManageTemplateMatchingFrameActions.createSelectAllAction(mTemplateTable);
        // Needs the change listener, edit action, select-all action and inactive combo, all
        // assigned above.
        setupTemplateTable();

        // The content pane draws on both combos, the preview panel and the save and discard
        // actions, so it is built after all of them.
        mDialog.setContentPane(initContentPane());
        mLoadingProgressPanel = new TransparentProgressPanel("Loading template matching rules...", true);
        mSessionIdTrackerListener = createSessionIdListener();
        mPreviewProvider = previewProvider;
        mPreviewPanel.updateContent(new JLabel("Select a template to view a preview"));
    }

    /**
     * Data is loaded after the dialog is visible so the loading glass pane appears over it; the
     * session listener is added last and is held weakly by the tracker.
     */
    public void show() {
        mDialog.setVisible(true);
        updateTableData();
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdTrackerListener);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void toFront() {
        mDialog.toFront();
    }

    /**
     * Undoes show(): the dialog is disposed and the session listener removed from the tracker.
     */
    @Override
    public void close() {
        mDialog.dispose();
        mSessionIdTracker.removeSessionIdListener(mSessionIdTrackerListener);
    }

    @Override
    public EnhancedDialog getDialog() {
        return mDialog;
    }

    /**
     * The given component replaces the current glass pane even when disabling, so turning one
     * panel off leaves that panel installed but hidden.
     */
    @Override
    public void setGlassPaneEnabled(JComponent glassPane, boolean enable) {
        mDialog.setGlassPane(glassPane);
        mDialog.getGlassPane().setVisible(enable);
    }

    @Override
    public TransparentProgressPanel getSavingProgressPanel() {
        return mSavingProgressPanel;
    }

    @Override
    public TransparentProgressPanel getLoadingProgressPanel() {
        return mLoadingProgressPanel;
    }

    public void addManageTemplateFrameListener(ManageTemplateFrameListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mListeners.add(listener);
    }

    /**
     * Calls onClose on each registered listener in registration order; the hasChanges argument is
     * not read.
     */
    private void fireListeners(boolean hasChanges) {
        EventQueueUtilities.ensureEventDispatcherThread();

        for (Object elem : mListeners) {
            ((ManageTemplateFrameListener)elem).onClose();
        }
    }

    /**
     * Hides the window when the session is about to become invalid and shows it again once the
     * session is renewed, without disposing it or touching unsaved edits.
     */
    private SessionIdListener createSessionIdListener() {
        return new SessionIdListener() {
            @Override
            public void sessionIdRenewed() {
                mDialog.setVisible(true);
            }

            @Override
            public void sessionIdWillInvalidate() {
                mDialog.setVisible(false);
            }
        };
    }

    /**
     * Starts the asynchronous preview retrieval with a listener that fills the table model,
     * attaches that task to the loading panel, and shows the panel as the glass pane.
     */
    private void updateTableData() {
        CallListener previewCallListener = ManageTemplateMatchingPreviewUtils.buildRetrieveTemplatePreviewsCallListener(
                this, (ManageTemplateTableModel)mTemplateTable.getModel(), mManageTemplateFramePersister);

        mLoadingProgressPanel.setTask(ManageTemplateMatchingPreviewUtils.retrieveTemplatePreviews(mPreviewProvider,
                previewCallListener));
        setGlassPaneEnabled(mLoadingProgressPanel.getProgressPanel(), true);
    }

    /**
     * Create a CallListener that will respond properly when saving the template association table.
     */
    private CallListener buildSaveTemplateAssociationsCallListener() {
        // A null or empty result map means nothing conflicted; a non-empty map holds the
        // conflicting rows and is passed to handleSaveConflict.
        return new CallAdapter() {
            public void handleSuccess(Map result) {
                if (result == null || result.isEmpty()) {
                    DebugUtilities.printTrace("Template associations were saved successfully");

                    // Listeners are notified before the saving glass pane is removed and the
                    // dialog closed.
                    fireListeners(mTemplatesModel.hasChanges());
                    setGlassPaneEnabled(mSavingProgressPanel.getProgressPanel(), false);
                    close();
                } else {
                    handleSaveConflict(result);
                }
            }

            @Override
            public void handleException(Exception e) {
                // The window stays open after a failure so the user can retry or discard.
                setGlassPaneEnabled(mSavingProgressPanel.getProgressPanel(), false);
                MultiMonitorOptionDialog.showMessageDialog(mDialog,
                        "Failed to save your changes to template matching rules.\n" +
                        "Please try again at a later time or contact your PACS administrator for assistance.",
                        "Save Error", JOptionPane.ERROR_MESSAGE);
                DebugUtilities.printException("Failed persist template associations", e);
            }

            // Untyped callback entry point; it casts the result and routes it to the Map overload
            // above.
            @Override
            public void handleSuccess(Object result) {
                handleSuccess((Map)result);
            }
        };
    }

    /**
     * Shows a modal conflict dialog for the rows in result; the answer decides whether to
     * force-save, return to editing, or close without saving.
     */
    private void handleSaveConflict(Map result) {
        DebugUtilities.printTrace("Found " + result.size() + " conflicting template association rows.");

        Answer answer = new SaveTemplateAssociationConflictDialog(
                mDialog, result).showDialog(mDialog);

        if (Answer.OVERRIDE.equals(answer)) {
            DebugUtilities.printTrace("User chose to override conflicting rows.");
            // The forced save reuses a fresh save listener, so a successful retry closes the
            // window through handleSuccess and a new conflict map reopens this dialog.
            mManageTemplateFramePersister.forceSaveTemplateAssociations(result,
                    buildSaveTemplateAssociationsCallListener());
        } else if (Answer.CANCEL.equals(answer)) {
            setGlassPaneEnabled(mSavingProgressPanel.getProgressPanel(), false);
        } else {
            setGlassPaneEnabled(mSavingProgressPanel.getProgressPanel(), false);
            close();
            // Only this answer closes the frame here; an override's forced save tells the
            // listeners when it succeeds, and cancel keeps the frame open.
            fireListeners(mTemplatesModel.hasChanges());
        }
    }

    /**
     * The dialog is created without an owner frame and is not modal; the window-close button goes
     * through confirmClose instead of closing directly.
     */
    private EnhancedDialog createDialog(Action discardAction, Action editMatchmAction) {
        EnhancedDialog dialog = new ManageTemplateMatchingDialog(null, "Manage Report Templates", false,
                discardAction, editMatchmAction);
        dialog.setSize(800, 600);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmClose();
            }
        });
        dialog.setIconImage(DIALOG_ICON.getImage());
        GuiUtilities.centerWindow(dialog);
        return dialog;
    }

    private JPanel initContentPane() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createEtchedBorder()));
        dialogPanel.add(buildTableActionsPanel(), BorderLayout.NORTH);
        dialogPanel.add(buildTableAndPreviewPanel(), BorderLayout.CENTER);
        dialogPanel.add(buildSaveActionsPanel(), BorderLayout.SOUTH);

        return dialogPanel;
    }

    /**
     * Lays out one row: label, scope combo, glue, reset and select-all buttons, the mark-as combo,
     * glue, and the edit button; the glue weights 0.9 and 0.1 split spare width nine to one
     * between the two gaps.
     */
    private JPanel buildTableActionsPanel() {
        final int margin = 5;
        JPanel actionsPanel = new JPanel(new GridBagLayout());
        GridBagBuilder gbb = new GridBagBuilder().setFill(GridBagConstraints.VERTICAL, 0, 1.0)
                .setInsets(margin, margin, margin, margin);
        int column = 0;

        actionsPanel.add(new JLabel("Show:"), gbb.setLocation(column++, 0).getConstraints());
        actionsPanel.add(mTemplateScopeDropDown, gbb.setLocation(column++, 0).getConstraints());
        actionsPanel.add(Box.createHorizontalGlue(), gbb.setLocation(column++, 0).setFill(GridBagConstraints.BOTH,
                .9, 1).getConstraints());
        actionsPanel.add(new JButton(ManageTemplateMatchingFrameActions.createResetFiltersAction(mTemplateTable,
                mTemplateScopeDropDown)), gbb.setLocation(column++, 0).getConstraints());
        actionsPanel.add(new JButton(mSelectAllAction), gbb.setLocation(column++, 0).getConstraints());
        actionsPanel.add(mInactiveDropDown, gbb.setLocation(column++, 0).getConstraints());
        actionsPanel.add(Box.createHorizontalGlue(), gbb.setLocation(column++, 0).setFill(GridBagConstraints.BOTH,
                .1, 1).getConstraints());
        actionsPanel.add(new JButton(mEditMatchAction), gbb.setLocation(column++, 0).getConstraints());

        return actionsPanel;
    }

    /**
     * The combo's three entries switch the table filter between all, public and the user's own
     * templates.
     */
    private JComboBox buildTemplateScopeDropDown() {
        ActionComboBox combo = new ActionComboBox(false,
                ManageTemplateMatchingFrameActions.createFilterAllTemplatesAction(mTemplateTable),
                ManageTemplateMatchingFrameActions.createFilterPublicTemplatesAction(mTemplateTable),
                ManageTemplateMatchingFrameActions.createFilterMyTemplatesAction(mTemplateTable));
        return combo.getComponent();
    }

    /**
     * The first entry is the placeholder whose label alternates between the mark-all and
     * mark-selected text; the other two mark the affected rows inactive or active.
     */
    private JComboBox buildInactiveDropDown() {
        ActionComboBox combo = new ActionComboBox(false, mChangeActiveEmptyAction,
                mInactiveForManyAction, mActiveForManyAction);
        return combo.getComponent();
    }

    private JComponent buildTableAndPreviewPanel() {
        JSplitPane tablePreviewSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        tablePreviewSplitPane.setTopComponent(buildTemplateTablePanel());
        tablePreviewSplitPane.setBottomComponent(mPreviewPanel.getComponent());
        // The table half gets 60% of any extra height and the preview the rest.
        tablePreviewSplitPane.setResizeWeight(0.6);
        return tablePreviewSplitPane;
    }

    private JPanel buildTemplateTablePanel() {
        JPanel templateTablePanel = new JPanel(new BorderLayout());

        templateTablePanel.add(new JScrollPane(mTemplateTable), BorderLayout.CENTER);
        // A zero preferred size keeps the table's row count from dictating the split, leaving
        // sizing to the resize weight.
        templateTablePanel.setPreferredSize(new Dimension(0, 0));
        return templateTablePanel;
    }

    private void setupTemplateTable() {
        mTemplatesModel.addCriteriaChangeListener(mTemplateCodeChangeListener);
        mTemplateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Example: with 5 rows shown, selecting 0 or 5 rows counts as all and labels the
                // combo entry Mark All As..., while selecting 2 labels it Mark Selected As....
                boolean hasSelection = mTemplateTable.getSelectedRowCount() > 0;
                boolean allSelected = (mTemplateTable.getSelectedRowCount() == mTemplateTable.getRowCount());

                updateInactiveDropDownLabel(!hasSelection || allSelected);
                if (mTemplateTable.getSelectedRowCount() > 1) {
                    mEditMatchAction.putValue(Action.NAME, EDIT_MULTIPLE_ROWS_BUTTON_LABEL);
                } else {
                    mEditMatchAction.putValue(Action.NAME, EDIT_ROW_BUTTON_LABEL);
                }
                // Enablement is recomputed on every selection change, since adding a public row to
                // the selection can disable editing.
                enableEditMatchAction(hasSelection);
                ManageTemplateMatchingPreviewUtils.updatePreviewPanel(mPreviewPanel, mTemplateTable);
            }
        });
        // The mouse adapter receives the edit action and the context actions from
        // createListOfContextMenuActions.
        mTemplateTable.addMouseListener(new TableActionsAdapter(mEditMatchAction, createListOfContextMenuActions()));
        mTemplateTable.getActionMap().put(EDIT_ROW_ACTION_MAP_KEY, mEditMatchAction);
        // Enter in the table runs the edit action through the action map, and follows its enabled
        // state like the button does.
        mTemplateTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EDIT_ROW_ACTION_MAP_KEY);
    }

    private List createListOfContextMenuActions() {
        return CollectionUtilities.finalList(new Action[] {mInactiveForManyAction, mActiveForManyAction,
                mEditMatchAction, mSelectAllAction });
    }

    /**
     * Editing is allowed only with a selection, and not when a public template is selected unless
     * public matches may be edited; for example, one private row selected enables it, while a
     * public row selected with mCanEditPublicMatches false disables it.
     */
    private void enableEditMatchAction(boolean hasSelection) {
        if (!hasSelection || (mTemplateTable.hasSelectedPublicTemplates()
                        && !mCanEditPublicMatches)) {
            mEditMatchAction.setEnabled(false);
        } else {
            mEditMatchAction.setEnabled(true);
        }
    }

    private void updateInactiveDropDownLabel(boolean allSelected) {
        if (allSelected) {
            mChangeActiveEmptyAction.putValue(Action.NAME, MARK_ALL_AS);
        } else {
            mChangeActiveEmptyAction.putValue(Action.NAME, MARK_SELECTED_AS);
        }
        // The label lives on the action, so the combo is repainted to show the new name.
        mInactiveDropDown.repaint();
    }

    private TemplateMatchingCriteriaChangeListener buildCriteriaChangeListener() {
        return new TemplateMatchingCriteriaChangeListener() {
            @Override
            public void criteriaChanged(ManageTemplateRow templateRow) {
                ManageTemplateTableModel tableModel = (ManageTemplateTableModel)mTemplateTable.getModel();
                // The row passed in is ignored; a rows-updated event covering every row redraws
                // the whole table.
                tableModel.fireTableRowsUpdated(0, mTemplateTable.getRowCount());
            }
        };
    }

    /**
     * The save button's cell takes all spare width and anchors east, pushing both buttons to the
     * right edge.
     */
    private JPanel buildSaveActionsPanel() {
        JPanel saveActionsPanel = new JPanel(new GridBagLayout());
        GridBagBuilder gbb = new GridBagBuilder().setInsets(5, 5, 5, 5).setAnchor(GridBagConstraints.EAST);
        int column = 0;

        saveActionsPanel.add(new JButton(mSaveAction), gbb.setLocation(column++, 0)
                .setFill(GridBagConstraints.NONE, 1.0, 1.0).getConstraints());
        saveActionsPanel.add(new JButton(mDiscardAction), gbb.setLocation(column++, 0).getConstraints());
        return saveActionsPanel;
    }

    /**
     * Without unsaved changes the window closes at once; otherwise the user chooses through
     * buttons bound to the save and discard actions, so the choice itself performs the save or
     * discard and the dialog's return value is not needed.
     */
    private void confirmClose() {
        if (!mTemplatesModel.hasChanges()) {
            close();
            return;
        }

        // The default text applies when the save action is disabled, in which case only the
        // discard button is offered.
        String message = "You cannot save template associations with duplicate criteria.";
        JButton saveButton = new JButton(mSaveAction);
        saveButton.setText("Save");
        JButton closeButton = new JButton(mDiscardAction);
        closeButton.setText("Discard");
        List options = new ArrayList();

        if (mSaveAction.isEnabled()) {
            message = "Do you want to save the new template associations?";
            options.add(saveButton);
        }
        options.add(closeButton);
        MultiMonitorOptionDialog.showOptionDialog(mDialog, message, "Unsaved template associations",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options.toArray(), null);
    }

    /**
     * Notified from fireListeners after a successful save, or when the user closes without saving
     * after a conflict.
     */
    public static interface ManageTemplateFrameListener {
        void onClose();
    }
}

/*
 * Builds the report editing panel: a template drop-down with a loading bar, the editor toolbar
 * with a text size slider, and the editor itself. When a template is picked, the combo box
 * override asks for confirmation if the report was changed. The item listener then loads the
 * template into the editor, and the model records its rendered text as the baseline for that
 * check. Templates and quick texts are filled with order attributes from the model before they
 * reach the editor, and the editor is hidden while its content changes. getComponent must run
 * before the other public methods, because it creates the combo box, progress bar and toolbar they
 * use.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickTextFactory;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorContentUtilities;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.EditorToolbarUtils;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.desktoputilities.editor.TextSizeSlider;
import com.syrobex.lib.desktoputilities.editor.ToolBar;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextEditorDialog;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext.MultiModalQuickTextManagerFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.CdaFragmentException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.QuickTextCdaCleaner;
import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.CdaFillerUtilities;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.jdesktop.swingx.util.WindowUtils;

public class ReportEditor {
    /**
     * The same label registers the context menu item and identifies its clicks in the editor
     * listener.
     */
    private static final String CREATE_QUICK_TEXT_MENU_ITEM_LABEL = "Create Quick Text From Selection";
    private final EditorWrapper mEditorWrapper;
    /**
     * A single listener instance, so that setTemplates can detach and re-attach exactly this
     * object.
     */
    private final ItemListener mTemplateSelectionListener = createTemplateSelectionListener();

    private JComboBox mTemplateComboBox;

    private ToolBar mReportEditorToolbar;

    private JPanel mMainPanel;
    private static final String LOADING_TEMPLATES_MSG = "Loading";
    private JProgressBar mTemplateProgressBar;
    private final ReportEditorModel mReportEditorModel;
    private final QuickTextControl mQuickTextControl;
    private final EditorWrapperFactory mEditorWrapperFactory;
    private final CachingPersister mQuickTextProvider;
    /**
     * Stays null until the user first creates a quick text from a selection; each later creation
     * replaces it.
     */
    private QuickTextEditorDialog mQuickTextEditorDialog = null;

    public ReportEditor(
        ReportEditorModel model,
        EditorWrapperFactory editorWrapperFactory,
        EditorWrapper editorWrapper,
        CachingPersister<MultiModalQuickText> quickTextProvider,
        QuickTextControl quickTextControl) {
        mReportEditorModel = model;
        mEditorWrapperFactory = editorWrapperFactory;
        mEditorWrapper = editorWrapper;
        mQuickTextProvider = quickTextProvider;
        mQuickTextControl = quickTextControl;
    }

    /**
     * Builds the panel only once; later calls return the same panel without adding the context
     * menu items again.
     */
    public JPanel getComponent() {
        if (mMainPanel != null) {
            return mMainPanel;
        }

        addContextualMenuItems();

        mReportEditorToolbar = EditorToolbarUtils.createConfiguredToolBar(
                mEditorWrapper,
                mQuickTextControl,
                new NullPreferenceNodeInterface(),
                true,
                false);

        mMainPanel = new JPanel(new GridBagLayout());
        mMainPanel.setOpaque(false);
        // Row counter: the template panel is on row 0, the toolbar and slider share row 1, and the
        // editor is on row 2.
        int y = 0;

        // The builder is reused, so each setting carries into later adds until it is overwritten;
        // the bottom inset of 5 set for the template row applies to every later row as well.
        GridBagBuilder builder = new GridBagBuilder().setLocation(0, y++).setSize(2, 1);
        mMainPanel.add(createTemplatePanel(), builder.setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 0, 5, 0).getConstraints());
        mMainPanel.add(mReportEditorToolbar.getToolbar(), builder.setLocation(0, y).setAnchor(GridBagConstraints.WEST).setSize(1, 1).getConstraints());
        // The slider is anchored east in column 1, so it sits at the right end of the toolbar row.
        mMainPanel.add(createTextSizeSlider(mEditorWrapper.getTextSizeAction()), builder.setLocation(1, y++).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE, 1, 0).setSize(1, 1).getConstraints());
        // Only the editor has vertical weight, so it takes all extra height.
        mMainPanel.add(mEditorWrapper.getEditor().getComponent(), builder.setLocation(0, y++).setFill(GridBagConstraints.BOTH, 1, 1).setSize(2, 1).getConstraints());
        return mMainPanel;
    }

    /**
     * Each element must be a MultiModalTemplatePreview or null, and a null becomes a separator
     * line. If dictationTemplateAdded is false, the list stays hidden behind the indeterminate
     * loading bar. The selection listener is detached while items are removed and added, so that
     * filling the list never loads a template into the editor.
     */
    public void setTemplates(List templates, boolean dictationTemplateAdded) throws EditorException {
        // True means the list is complete, so the loading bar is stopped and hidden and the
        // drop-down is shown.
        if (dictationTemplateAdded) {
            mTemplateProgressBar.setIndeterminate(false);
            mTemplateProgressBar.setVisible(false);
            mTemplateComboBox.setVisible(true);
        } else {
            mTemplateProgressBar.setIndeterminate(true);
            mTemplateProgressBar.setVisible(true);
            mTemplateComboBox.setVisible(false);
        }
        mTemplateComboBox.removeItemListener(mTemplateSelectionListener);
        mTemplateComboBox.removeAllItems();

        DebugUtilities.printTrace("Adding templates to the drop down");
        for (Object obj : templates) {
            MultiModalTemplatePreview preview = (MultiModalTemplatePreview) obj;
            if (preview == null) {
                mTemplateComboBox.addItem(new JSeparator(JSeparator.HORIZONTAL));
            } else {
                mTemplateComboBox.addItem(preview);
            }
        }
        // Clear the selection so that selecting any template later fires the selection listener.
        mTemplateComboBox.setSelectedItem(null);
        mTemplateComboBox.addItemListener(mTemplateSelectionListener);
    }

    public boolean setSelectedTemplate(
                                        MultiModalTemplatePreview preview,
                                        boolean templateDropDownWillBeDeactivated,
                                        boolean forceTemplateUpdate)
        throws EditorException {
        // Refuses only when the box is already disabled and the caller says it will be
        // deactivated; a disabled box is otherwise still changed.
        if (!mTemplateComboBox.isEnabled() && templateDropDownWillBeDeactivated) {
            DebugUtilities.printTrace("Report template combo box is disabled. Template " + preview.getDisplayName() + " will not be selected.");
            return false;
        }

        // Membership is checked by identity, so an equal but different preview object is rejected.
        if (!comboBoxContains(mTemplateComboBox, preview)) {
            DebugUtilities.printWarning(
                "Report template " + preview
                    + " was not selected. "
                    + "It is not present in the combo box.");
            return false;
        }

        // Re-selecting the current item fires no SELECTED event, so the template is reloaded here
        // directly. This happens when forced or when the user confirms; otherwise nothing changes.
        if (mTemplateComboBox.getSelectedItem() == preview) {
            if (forceTemplateUpdate || confirmTemplateChange()) {
                try {
                    setEditorTemplate(preview);
                } catch (EditorException e) {
                    // Both failure types are wrapped into an EditorException that names the
                    // template.
                    throw new EditorException("Could not set seleted template to " + preview, e);
                } catch (MultiMethodDictationException e) {
                    throw new EditorException("Could not set seleted template to " + preview, e);
                }
            }
        } else {
            // Goes through the combo box override, which may ask to discard changes. If it is
            // accepted, the selection listener loads the template. True is returned even when the
            // user cancels.
            mTemplateComboBox.setSelectedItem(preview);
        }
        return true;
    }

    public void setDictationData(String dictationData) throws EditorException {
        hideMultiModalEditor();
        Editor editor = mEditorWrapper.getEditor();
        // Null data clears the editor instead of loading empty content.
        if (dictationData != null) {
            editor.setContent(new EditorContent(dictationData));
        } else {
            editor.resetContent();
        }
        showMultiModalEditor();
    }

    public void resetEditor() throws EditorException {
        // Same hide, change, then show order as the other content changes, so the editor relays
        // out once afterwards.
        hideMultiModalEditor();
        mEditorWrapper.getEditor().resetContent();
        showMultiModalEditor();
    }

    public String getReportText() throws EditorException {
        // Returns the editor's report content as given, without the HTML conversion used for the
        // template comparison.
        EditorContent content = mEditorWrapper.getEditor().getReport();
        return content.getContent();
    }

    public void setQuickTextEnabled(boolean enabled) {
        mQuickTextControl.setEnabled(enabled);
    }

    public void setEditorEnabled(boolean enabled) throws EditorException {
        // Precondition: getComponent has run, since the toolbar is created there.
        mReportEditorToolbar.setEnabled(enabled);
        mEditorWrapper.setEnabled(enabled);
    }

    public void setTemplateEnabled(boolean enabled) {
        mTemplateComboBox.setEnabled(enabled);
    }

    public void insertQuickTextIntoEditor(QuickText quickText) throws EditorException {
        hideMultiModalEditor();
        // The quick text is filled with order attributes before insertion, just as templates are.
        EditorContent content = createEditorContent(quickText);
        mEditorWrapper.getEditor().insertContent(content, true);
        showMultiModalEditor();
    }

    public boolean isReportTemplatesInitialized() {
        // False before getComponent and until setTemplates adds an entry; separators count as
        // entries.
        return mTemplateComboBox != null && mTemplateComboBox.getItemCount() > 0;
    }

    public ToolBar getToolbar() {
        return mReportEditorToolbar;
    }

    public boolean isCursorInField() throws EditorException {
        return mEditorWrapper.getEditor().isCursorInField();
    }

    private static boolean comboBoxContains(JComboBox comboBox, MultiModalTemplatePreview itemToBeChecked) {
        for (int itemIndex = 0; itemIndex < comboBox.getItemCount(); ++itemIndex) {
            // Compares references rather than calling equals.
            if (comboBox.getItemAt(itemIndex) == itemToBeChecked) {
                return true;
            }
        }
        return false;
    }

    private EditorContent createEditorContent(MultiModalTemplatePreview template) {
        String content = fillCdsContentWithOrderInfo(template.getTemplateContent(), "report template " + template.getDisplayName());
        return new EditorContent(content);
    }

    private EditorContent createEditorContent(QuickText quickText) {
        String content = fillCdsContentWithOrderInfo(quickText.getContent(), "quick text " + quickText.getName());
        return new EditorContent(content);
    }

    private String fillCdsContentWithOrderInfo(String content, String cdaFormattedFragmentName) {
        // With no attribute provider, the error is logged and the content is returned unfilled, so
        // the editor still gets the raw fragment.
        AttributeProvider provider = mReportEditorModel.getAttributeProvider();
        if (provider == null) {
            DebugUtilities.printError("Cannot fill " + cdaFormattedFragmentName + " with the current dictation information. No attribute provider for the CDA filler is available.");
            return content;
        }
        return CdaFillerUtilities.fillCdsContent(content, cdaFormattedFragmentName, provider);
    }

    private void hideMultiModalEditor() {
        mEditorWrapper.getEditor().getComponent().setVisible(false);
    }

    private void showMultiModalEditor() {
        // Making the component visible is not enough after a change, so the parent is revalidated
        // and the window validated to redo the layout.
        Component editorComponent = mEditorWrapper.getEditor().getComponent();
        editorComponent.setVisible(true);
        Container editorContainer = editorComponent.getParent();
        if (editorContainer instanceof JComponent) {
            ((JComponent) editorContainer).revalidate();
        }
        Window window = SwingUtilities.getWindowAncestor(editorComponent);
        if (window != null) {
            window.validate();
        }
    }

    private JPanel createTemplatePanel() {
        mTemplateComboBox = new JComboBox() {
            @Override
            public void setSelectedItem(Object newSelection) {
                // Clearing, or picking the template the model already holds, needs no
                // confirmation; any other choice is applied only if the user accepts discarding
                // changes, and otherwise the old selection stays. Separator items cannot be selected.
                if (newSelection instanceof JSeparator) {
                    return;
                }
                // Compares the model's selected template by reference, so re-picking the template
                // the model already holds skips the dialog.
                if (newSelection == null || mReportEditorModel.getSelectedTemplate() == (MultiModalTemplatePreview) newSelection) {
                    super.setSelectedItem(newSelection);
                    updateToolTip(newSelection);
                } else if (confirmTemplateChange()) {
                    super.setSelectedItem(newSelection);
                    updateToolTip(newSelection);
                }
            }

            // Clearing the selection or choosing a non-template keeps the previous tooltip.
            private void updateToolTip(Object newSelection) {
                if (newSelection == null) {
                    return;
                }
                if (!(newSelection instanceof MultiModalTemplatePreview)) {
                    return;
                }
                MultiModalTemplatePreview selectedTemplate = (MultiModalTemplatePreview) newSelection;
                setToolTipText(selectedTemplate.getDisplayName());
            }
        };
        // The renderer shows display names and draws separators; the override above keeps
        // separators from being selected.
        mTemplateComboBox.setRenderer(createTemplateListRenderer());
        mTemplateComboBox.addItemListener(mTemplateSelectionListener);
        // A heavyweight popup can appear above heavyweight components, which a lightweight popup
        // would be drawn beneath.
        mTemplateComboBox.setLightWeightPopupEnabled(false);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagBuilder b = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
        // Label in column 0, drop-down in column 1, loading bar in column 2, and glue in column 5
        // that absorbs spare width and keeps them at the left.
        addDropDown(panel, b, 0, "Templates: ", mTemplateComboBox, 75);
        addTemplateProgressBar(panel, b, 0);
        panel.add(Box.createHorizontalGlue(), b.setLocation(5, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
        return panel;
    }

    private static JComponent createTextSizeSlider(Action textSizeAction) {
        return new TextSizeSlider(textSizeAction).getComponent();
    }

    private BasicComboBoxRenderer createTemplateListRenderer() {
        return new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A separator item is returned as its own renderer, so it draws as a line in the
                // list.
                if (value instanceof JSeparator) {
                    return (JSeparator) value;
                }
                MultiModalTemplatePreview template = (MultiModalTemplatePreview) value;
                String displayText = null;
                // A null value, such as the empty selection, renders with no text.
                if (template != null) {
                    displayText = template.getDisplayName();
                }
                if (isSelected) {
                    // The hovered row's display name becomes the list tooltip, so long names can
                    // be read in full.
                    list.setToolTipText(displayText);
                }
                return super.getListCellRendererComponent(list, displayText, index, isSelected, cellHasFocus);
            }
        };
    }

    private void addDropDown(JPanel panel, GridBagBuilder b, int x, String label, JComboBox comboBox, int labelWidth) {
        JLabel nameLabel = new JLabel(label);
        panel.add(nameLabel, b.setLocation(x, 0).getConstraints());
        // The drop-down starts hidden and only appears when setTemplates reports that the
        // dictation template was added.
        comboBox.setVisible(false);
        panel.add(comboBox, b.setLocation(x + 1, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // Fixes the label at 75 pixels and the drop-down at 240, so long template names do not
        // widen the row.
        fixSize(nameLabel, labelWidth);
        fixSize(comboBox, 240);
    }

    private void addTemplateProgressBar(JPanel panel, GridBagBuilder b, int x) {
        mTemplateProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        panel.add(mTemplateProgressBar, b.setLocation(x + 2, 0).setAnchor(GridBagConstraints.LINE_END).getConstraints());
        mTemplateProgressBar.setValue(0);
        mTemplateProgressBar.setString(LOADING_TEMPLATES_MSG);
        mTemplateProgressBar.setStringPainted(true);
        // It starts indeterminate with the loading text painted, because no templates are known
        // until setTemplates runs.
        mTemplateProgressBar.setIndeterminate(true);
        mTemplateProgressBar.setEnabled(false);
    }

    private void fixSize(JComponent component, int width) {
        // preserve the existing height of the component
        component.setMinimumSize(new Dimension(width, component.getMinimumSize().height));
        component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
        component.setMaximumSize(new Dimension(width, component.getMaximumSize().height));
    }

    private ItemListener createTemplateSelectionListener() {
        return new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Deselection of the previous item is ignored, so each selection loads the editor
                // once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        MultiModalTemplatePreview preview = (MultiModalTemplatePreview) e.getItem();
                        setEditorTemplate(preview);
                    } catch (EditorException ex) {
                        // The listener cannot throw checked exceptions, so failures are only
                        // logged and the editor keeps its previous content.
                        DebugUtilities.printException(ex.getMessage(), ex);
                    } catch (MultiMethodDictationException ex) {
                        DebugUtilities.printException(ex.getMessage(), ex);
                    }
                }
            }
        };
    }

    /**
     * Returns true without a dialog when no baseline text is recorded or the report is unchanged
     * since the template was loaded. Otherwise it asks, and returns true only for Discard. Editor
     * or conversion errors return false, so the change is refused.
     */
    private boolean confirmTemplateChange() {
        if (getInitialTemplateText() == null) {
            DebugUtilities.printTrace("initialTemplateText was null not showing confirmation dialog");
            return true;
        }
        try {
            // The report is converted with the same method used when the baseline was recorded, so
            // an untouched template compares equal.
            String reportContent = MmrWorkflowManager.convertReportToStandardHtml(mEditorWrapper.getEditor().getReport().getContent());
            if (getInitialTemplateText().equals(reportContent)) {
                return true;
            }
            final String discardOption = "Discard";
            final String cancelOption = "Cancel";
            String[] buttons = {discardOption, cancelOption};

            int selectedButton = JOptionPane.showOptionDialog(getComponent(), "Changing template now will discard your current report changes.\nDo you want to discard?",
                "Discard report changes?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
            // Closing the dialog returns -1, which is checked before it is used as an array index.
            // A result of 0 maps to Discard and 1 to Cancel.
            if (selectedButton == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            if (!discardOption.equals(buttons[selectedButton])) {
                return false;
            }
        } catch (EditorException e) {
            DebugUtilities.printException(e.getMessage(), e);
            return false;
        } catch (MultiMethodDictationException e) {
            DebugUtilities.printException(e.getMessage(), e);
            return false;
        }
        return true;
    }

    private void showQuickTextEditor(MultiModalQuickText quickText) {
        PreferenceNodeInterface rootPreferences = WindowPreferenceUtils.getRootPreferenceNode("Syrobex Medical Systems/Multi-Method Reporting");
        // The dialog is parented to the window holding the main panel and opens in create mode,
        // pre-filled with the given quick text.
        mQuickTextEditorDialog = new QuickTextEditorDialog(WindowUtils.findWindow(mMainPanel),
            mEditorWrapperFactory,
            quickText,
            QuickTextEditorDialog.Mode.CREATE,
            mQuickTextProvider,
            new MultiModalQuickTextFactory(),
            DesktopUtilitiesPreferenceUtils.getQuickTextPreferences(rootPreferences),
            new MultiModalQuickTextEditorPanelFactory(mQuickTextProvider),
            new MultiModalQuickTextManagerFactory(rootPreferences, mQuickTextProvider));
        mQuickTextEditorDialog.show();
    }

    public QuickTextEditorDialog getQuickTextEditorDialog() {
        return mQuickTextEditorDialog;
    }

    private String getInitialTemplateText() {
        return mReportEditorModel.getInitialTemplateText();
    }

    private void setInitialTemplateText(String initialTemplateText) {
        // With a draft, the baseline already in the model is kept, so loading a template here does
        // not reset it.
        if (mReportEditorModel.isWorkingFromDraft()) {
            DebugUtilities.printTrace("You're working from draft, not setting the initialTemplateText");
            return;
        }
        DebugUtilities.printTrace("Setting initialTemplateText on the dictation");
        mReportEditorModel.setInitialTemplateText(initialTemplateText);
    }

    /**
     * The model is updated before the editor. If filling or setting the editor fails, the model
     * still holds the new template and the editor stays hidden.
     */
    private void setEditorTemplate(MultiModalTemplatePreview preview) throws EditorException, MultiMethodDictationException {
        DebugUtilities.printTrace("Template selected in the combo box: " + preview);
        mReportEditorModel.selectTemplate(preview);

        hideMultiModalEditor();
        DebugUtilities.printTrace("Setting template " + preview + " in the editor");
        EditorContent content = createEditorContent(preview);
        mEditorWrapper.getEditor().setTemplate(content);

        // The baseline is read back from the editor after setTemplate rather than taken from the
        // template source, so it matches what a later report comparison sees.
        String reportXml = mEditorWrapper.getEditor().getReport().getContent();
        String report = MmrWorkflowManager.convertReportToStandardHtml(reportXml);
        setInitialTemplateText(report);
        showMultiModalEditor();
    }

    private void addContextualMenuItems() {
        // Without a persister that can save, neither the menu item nor the click listener is
        // added.
        if (!mQuickTextProvider.canPersist()) {
            DebugUtilities.printTrace(
                "Quick text management is not available on the PACS. "
                    + "Quick text creation from the editor contextual menu is removed.");
            return;
        }
        try {
            DebugUtilities.printTrace("Adding contextual menu item to editor: \"" + CREATE_QUICK_TEXT_MENU_ITEM_LABEL + "\"");
            List<String> contextualMenuItems = Lists.newArrayList(CREATE_QUICK_TEXT_MENU_ITEM_LABEL);
            mEditorWrapper.getEditor().setAdditionalContextMenuItems(contextualMenuItems);
            mEditorWrapper.getEditor().addEditorListener(createEditorListener());
        } catch (EditorException ex) {
            DebugUtilities.printException(
                "Unable to configure the editor contextual menu. "
                    + "Contextual menu will not show " + CREATE_QUICK_TEXT_MENU_ITEM_LABEL + ".", ex);
        }
    }

    private EditorListener createEditorListener() {
        return new EditorListenerAdapter() {
            @Override
            public void onContextMenuItemClicked(String itemName) {
                // Other context menu items are ignored here.
                if (CREATE_QUICK_TEXT_MENU_ITEM_LABEL.equals(itemName)) {
                    try {
                        DebugUtilities.printTrace(CREATE_QUICK_TEXT_MENU_ITEM_LABEL + " was clicked by the user in the editor.");
                        // The current selection is read, stripped of its section wrapper by the
                        // CDA cleaner, wrapped in a new MultiModalQuickText, and opened in the
                        // quick text editor for creation.
                        TextRange selection = mEditorWrapper.getEditor().getCurrentRange();
                        EditorContent editorContent = mEditorWrapper.getEditor().getContent(selection);
                        EditorContentUtilities.printDebugContent("Getting the following content from the editor:\n", editorContent.getContent());
                        String quickText = QuickTextCdaCleaner.clean(editorContent.getContent());
                        EditorContentUtilities.printDebugContent("Section stripped content from the editor:\n", quickText);
                        MultiModalQuickText quickTextObject = new MultiModalQuickText("", "", quickText);
                        showQuickTextEditor(quickTextObject);
                    } catch (EditorException ex) {
                        // Each failure is logged, and no dialog opens.
                        DebugUtilities.printException("Unable to get the selection from the editor. Cannot create quick text.", ex);
                    } catch (CdaFragmentException ex) {
                        DebugUtilities.printException("Unable to remove the section from the selection. Cannot create quick text.", ex);
                    }
                }
            }
        };
    }
}

/*
 * Assembles the template manager's main panel: a top panel driven by the shared actions, a split
 * pane with the template table on the left and an HTML preview on the right, and a Close button
 * along the bottom. The table is built from the model's table model and reports to the controller.
 * The builder's selection listener calls showTemplateSelection and clearSelection, which keep the
 * top panel, the preview and the table row in step.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.previewpanel.HtmlPreviewPaneUtils;
import com.syrobex.lib.desktoputilities.previewpanel.StyledHtmlPreviewPanel;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.MultiTemplateTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class TemplateManager {

    /**
     * Initial pixel position of the split pane divider, giving the template table its starting
     * width before the user drags it.
     */
    private static final int INITIAL_DIVIDER_LOCATION = 400;

    private final JPanel mMainPanel;
    private final TemplateManagerTopPanel mTopPanel;
    private final TemplateManagerActions mActions;
    private final MultiTemplateTable mMultiTemplateTable;
    private final StyledHtmlPreviewPanel mPreviewPanel;

    /**
     * The child components are created before the main panel because createCenterPanel and
     * createBottomPanel read mMultiTemplateTable, mPreviewPanel and mActions; creating the panels
     * first would hand those helpers null fields.
     */
    public TemplateManager(TemplateManagerModel model, TemplateManagerController controller,
            TemplateManagerActions actions, PreferenceNodeInterface localPreferences) {
        mActions = actions;
        mTopPanel = new TemplateManagerTopPanel(mActions);
        mPreviewPanel = new StyledHtmlPreviewPanel();
        mMultiTemplateTable = new MultiTemplateTable(
                model.getMultiTemplateTableModel(), localPreferences, controller);

        // Five pixels of horizontal gap between the border regions and none vertically.
        mMainPanel = new JPanel(new BorderLayout(5, 0));

        mMainPanel.add(mTopPanel.getComponent(), BorderLayout.NORTH);
        mMainPanel.add(createCenterPanel(), BorderLayout.CENTER);
        mMainPanel.add(createBottomPanel(), BorderLayout.SOUTH);
    }

    public JComponent getComponent() {
        return mMainPanel;
    }

    public void showTemplateSelection(TemplateItem selectedTemplateItem) {
        // A null item is rejected rather than treated as a clear; callers must use clearSelection
        // for that case.
        Preconditions.checkNotNull(selectedTemplateItem, "You probably wanted to run clearSelection()");
        mTopPanel.setTemplateSelected(true);
        // The template's HTML content goes through cleanupExtraBrs before it reaches the preview,
        // and the template's name becomes the preview title.
        String content = HtmlPreviewPaneUtils.cleanupExtraBrs(selectedTemplateItem.getTemplate().getContent());
        mPreviewPanel.showPreview(selectedTemplateItem.getTemplate().getName(), content);
        mMultiTemplateTable.setSelectedRow(selectedTemplateItem);
    }

    public void clearSelection() {
        mTopPanel.setTemplateSelected(false);
        mPreviewPanel.clearPreview();
        mMultiTemplateTable.clearSelection();
    }

    /**
     * Create is disabled while an editor is open and enabled again when it closes, which matches
     * the controller's precondition that refuses to open a second editor.
     */
    public void setEditorOpened(boolean editorOpened) {
        mActions.getCreateTemplateAction().setEnabled(!editorOpened);
    }

    private JComponent createCenterPanel() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(INITIAL_DIVIDER_LOCATION);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(createTemplateTablePanel());
        splitPane.setRightComponent(mPreviewPanel.getComponent());

        // The 10-pixel inset pads only the left and right of the split pane, and BOTH fill with
        // weights 1.0 lets it take all spare space of the center region.
        int inset = 10;
        JPanel center = new JPanel(new GridBagLayout());
        center.add(splitPane, new GridBagBuilder()
                .setInsets(0, inset, 0, inset)
                .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                .getConstraints());
        return center;
    }

    private JComponent createTemplateTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JLabel titleLabel = new JLabel("Templates");
        // Bold title four points larger than the label's default font size.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 4));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(mMultiTemplateTable.getMultiTableComponent(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * The Close button is right-aligned and built from the shared close action, so its label and
     * enabled state follow that action; the panel gets 5-pixel insets on each side.
     */
    private JPanel createBottomPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(new JButton(mActions.getCloseAction()));
        GuiUtilities.addInsets(panel, 5, 5, 5, 5);
        return panel;
    }
}

/*
 * Builds the bar shown under a page: a centred row with a left arrow, a bold "Page x of y" label
 * and a right arrow, plus an open-document button on the east side. The arrows call the
 * controller's mouse-wheel-up and mouse-wheel-down handlers, so clicking them follows the same
 * path as scrolling on the main view. The open button fetches the current page's file info at
 * click time and hands it to OpenDocumentTask together with the prompt interface. The panel holds
 * no page index itself; label text, arrow visibility and arrow enabling are set from outside
 * through its setters.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PageViewerNavigationPanel {

    /**
     * These names are set with setName on the button and the outer panel, so those components can
     * be found by name.
     */
    private static final String OPEN_ORIGINAL_DOCUMENT_BUTTON_NAME = "OPEN_ORIGINAL_DOCUMENT";
    private static final String NAVIGATION_PANEL_NAME = "NAVIGATION_PANEL";

    private final JPanel mPanel;
    private final JLabel mPageCountLabel;
    private final Action mPageLeftAction;
    private final Action mPageRightAction;
    private final Action mOpenDocumentAction;
    private final PageViewerNavigationModel mPageViewerNavigationModel;
    private final JButton mPageLeftButton;
    private final JButton mPageRightButton;

    public PageViewerNavigationPanel(final PageViewerNavigationModel pageViewerNavigationModel, ScannedDocController controller,
            OpenDocumentTask openDocumentTask, UserPromptInterface userPromptInterface) {
        mPageViewerNavigationModel = pageViewerNavigationModel;

        // A single space gives the label the height of a line of text before the first page count
        // is set.
        mPageCountLabel = new JLabel(" ");

        // The actions are created before the buttons because each button is built from its action;
        // enabling or disabling an action later also enables or disables its bound button.
        mPageLeftAction = createPageLeftAction(controller);
        mPageRightAction = createPageRightAction(controller);

        mPageLeftButton = new JButton(mPageLeftAction);
        mPageRightButton = new JButton(mPageRightAction);

        mOpenDocumentAction = createOpenCurrentDocumentAction(mPageViewerNavigationModel, openDocumentTask, userPromptInterface);

        mPanel = createPageNavigationPanel(mPageCountLabel, mPageLeftButton, mPageRightButton, mOpenDocumentAction);
    }

    public JPanel getComponent() {
        return mPanel;
    }

    /**
     * Hides only the two arrows; the page count label stays visible.
     */
    public void setNavigationButtonsVisible(boolean visible) {
        mPageLeftButton.setVisible(visible);
        mPageRightButton.setVisible(visible);
    }

    public void setPageLeftActionEnabled(boolean enabled) {
        mPageLeftAction.setEnabled(enabled);
    }

    public void setPageRightActionEnabled(boolean enabled) {
        mPageRightAction.setEnabled(enabled);
    }

    public void setPageCountLabel(String label) {
        mPageCountLabel.setText(label);
    }

    private static JPanel createPageNavigationPanel(JLabel pageCountLabel, JButton leftButton, JButton rightButton,
            Action openDocumentAction) {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel centerPanel = createCenterPanel(pageCountLabel, leftButton, rightButton);
        panel.add(centerPanel, BorderLayout.CENTER);

        JPanel eastPanel = createEastPanel(openDocumentAction);
        panel.add(eastPanel, BorderLayout.EAST);

        panel.setName(NAVIGATION_PANEL_NAME);

        return panel;
    }

    private static JPanel createEastPanel(Action openDocumentAction) {
        JPanel eastPanel;
        JButton openOriginalButton = new JButton(openDocumentAction);
        openOriginalButton.setName(OPEN_ORIGINAL_DOCUMENT_BUTTON_NAME);
        RollOverUtilities.enableRollOverEffect(openOriginalButton);
        eastPanel = new JPanel();
        eastPanel.add(openOriginalButton);
        return eastPanel;
    }

    private static JPanel createCenterPanel(JLabel pageCountLabel, JButton leftButton, JButton rightButton) {
        JPanel centerPanel;
        centerPanel = new JPanel();
        // The row is centred with 5 pixels between components and no vertical gap.
        centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        // One 5-pixel empty border replaces the arrows' default borders and pads the label.
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        leftButton.setBorder(emptyBorder);
        rightButton.setBorder(emptyBorder);

        pageCountLabel.setBorder(emptyBorder);
        pageCountLabel.setHorizontalAlignment(JLabel.CENTER);
        pageCountLabel.setFont(FontConstants.LARGE_FONT.deriveFont(Font.BOLD));

        centerPanel.add(leftButton);
        centerPanel.add(pageCountLabel);
        centerPanel.add(rightButton);
        // keeps the panel at least as tall as the buttons
        centerPanel.add(Box.createVerticalStrut(leftButton.getPreferredSize().height));

        RollOverUtilities.enableRollOverEffect(rightButton);
        RollOverUtilities.enableRollOverEffect(leftButton);
        return centerPanel;
    }

    private static Action createOpenCurrentDocumentAction(final PageViewerNavigationModel pageViewerNavigationModel,
            final OpenDocumentTask openDocumentTask, final UserPromptInterface userPromptInterface) {
        return new AbstractAction() {
            {
                // NAME supplies the button text, which the button built from this action displays.
                putValue(Action.NAME, "Open Original");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Read at click time, so the file opened belongs to the page shown when the button
                // is pressed.
                ScannedFileInfo scannedFile = pageViewerNavigationModel.getCurrentScannedFileInfo();
                DebugUtilities.printTrace("ScannedDoc: User requested to open raw document " + scannedFile);
                openDocumentTask.openDocument(scannedFile, userPromptInterface);
            }
        };
    }

    private static Action createPageLeftAction(final ScannedDocController controller) {

        return new AbstractAction() {
            {
                // The icon is loaded once, when the action is created in the constructor.
                this.putValue(Action.SMALL_ICON, GuiCache.loadImage("leftArrow.png"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the wheel-up handler so that the arrow and the mouse wheel share one
                // navigation path.
                controller.handleMouseWheelUpOnMainView();
            }
        };
    }

    private static Action createPageRightAction(final ScannedDocController controller) {
        return new AbstractAction() {

            {
                this.putValue(Action.SMALL_ICON, GuiCache.loadImage("rightArrow.png"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                controller.handleMouseWheelDownOnMainView();
            }
        };
    }
}

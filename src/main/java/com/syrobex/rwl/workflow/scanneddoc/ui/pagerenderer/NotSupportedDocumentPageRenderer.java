/*
 * Shows a placeholder page for documents the viewer cannot display: a dark gray panel with a
 * heading, a download button and a light-gray explanation, stacked in one column. The button's
 * action is built per page model; when pressed it logs the request and passes that page's scanned
 * file info and the dialog interface to the open-document task. Nothing renders in the background,
 * so stopping does nothing, and the mouse wheel moves whole pages.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.util.LabelComponent;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NotSupportedDocumentPageRenderer implements PageViewerRenderer {

    private final UserPromptInterface mDialogInterface;
    private final OpenDocumentTask mOpenDocumentTask;

    /**
     * Both collaborators are only kept so the download action can pass them to openDocument when
     * the button is pressed.
     */
    public NotSupportedDocumentPageRenderer(UserPromptInterface dialogInterface, OpenDocumentTask openDocumentTask) {
        mDialogInterface = dialogInterface;
        mOpenDocumentTask = openDocumentTask;
    }

    @Override
    public JComponent render(final ScannedDocumentPageModel model) {
        // The action is built before the anonymous object so its initializer can capture it as a
        // final local; building it reads the file name, so the page model must already carry
        // scanned file info.
        final Action downloadAction = createDownloadAction(model);

        // The anonymous object groups the fonts, the panel and the builder helpers; its
        // initializer assembles the panel and getPanel, callable only on the creation expression,
        // hands it back.
        return new Object() {
            // Heading font is the largest font constant scaled by 1.2 and made bold; a 20pt base
            // would give 24pt.
            private static final Font TOP_LABEL_FONT = FontConstants.XXXLARGE_FONT
                .deriveFont(FontConstants.XXXLARGE_FONT.getSize() * 1.2f).deriveFont(Font.BOLD);
            // Shared by the button and the legend text so both read at the same size.
            private static final Font DOWNLOAD_BUTTON_FONT = FontConstants.XXLARGE_FONT;
            private final JPanel mPanel = new JPanel();

            {
                mPanel.setBackground(Color.GRAY.darker());
                JLabel topLabel = createTopLabel();
                JButton downloadButton = createDownloadButton(downloadAction);
                LabelComponent legend = createLegend();

                // Single column: gridY goes 0 to 3 for heading, button, legend and glue, and the
                // builder is reused with each setting given again per row.
                mPanel.setLayout(new GridBagLayout());
                GridBagBuilder builder = new GridBagBuilder();
                int gridY = 0;
                // CHECKSTYLE:OFF
                mPanel.add(topLabel, builder
                    .setAnchor(GridBagConstraints.NORTH)
                    .setInsets(100, 20, 50, 20)
                    .setLocation(0, gridY++)
                    .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                    .getConstraints());

                // Fill NONE with zero weights keeps the button at its preferred size, pinned to
                // the top of its cell, while the heading and legend take the spare space.
                mPanel.add(downloadButton, builder
                    .setAnchor(GridBagConstraints.NORTH)
                    .setInsets(20, 50, 20, 50)
                    .setLocation(0, gridY++)
                    .setFill(GridBagConstraints.NONE, 0.0, 0.0)
                    .getConstraints());

                mPanel.add(legend.getComponent(), builder
                    .setAnchor(GridBagConstraints.NORTH)
                    .setInsets(20, 50, 20, 50)
                    .setLocation(0, gridY++)
                    .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                    .getConstraints());

                // The last row's vertical weight of 1.0 lets it take a share of the leftover
                // height, which keeps the rows above from stretching down to the panel's bottom
                // edge.
                mPanel.add(Box.createVerticalGlue(), builder
                    .setAnchor(GridBagConstraints.SOUTH)
                    .setLocation(0, gridY++)
                    .setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
                    .getConstraints());
                // CHECKSTYLE:ON
            }

            private LabelComponent createLegend() {
                // CHECKSTYLE:OFF
                return new LabelComponent(
                    "This document exists in an external system in a format that cannot be displayed by the "
                            + "document viewer. You can download the original file and open it in the software in "
                            + "which it was originally created.", Color.LIGHT_GRAY, DOWNLOAD_BUTTON_FONT);
                // CHECKSTYLE:ON
            }

            private JButton createDownloadButton(Action downloadAction) {
                JButton downloadButton = new JButton(downloadAction);
                downloadButton.setName("DOWNLOAD_BUTTON");
                downloadButton.setFont(DOWNLOAD_BUTTON_FONT);
                downloadButton.setIconTextGap(10);
                downloadButton.setFocusPainted(false);
                RollOverUtilities.enableRollOverEffect(downloadButton);
                // The existing border stays on the outside and an inner empty border adds 5 pixels
                // of padding above and below and 15 on each side.
                downloadButton.setBorder(BorderFactory.createCompoundBorder(downloadButton.getBorder(),
                                                                            BorderFactory.createEmptyBorder(5, 15, 5,
                                                                                                            15)));
                return downloadButton;
            }

            private JLabel createTopLabel() {
                JLabel topLabel = new JLabel("Unable to display document");
                topLabel.setForeground(Color.LIGHT_GRAY);
                topLabel.setHorizontalAlignment(SwingConstants.CENTER);
                topLabel.setFont(TOP_LABEL_FONT);
                return topLabel;
            }

            public JPanel getPanel() {
                return mPanel;
            }
        }.getPanel();

    }

    /**
     * There is no background rendering to cancel.
     */
    @Override
    public void stopCurrentRendering() {
    }

    @Override
    public PageScrollingBehavior getScrollingBehavior() {
        return PageScrollingBehavior.FULL_PAGE_SCROLLING;
    }

    /**
     * The button label is built from the file name, for example Download "scan.tif", with the icon
     * loaded through the image cache.
     */
    private Action createDownloadAction(final ScannedDocumentPageModel pageModel) {
        return new AbstractAction() {

            {
                String fileName = pageModel.getScannedFileInfo().getFileName();
                putValue(Action.NAME, "Download \"" + fileName + "\"");
                putValue(Action.SMALL_ICON, GuiCache.loadImage("download.png"));
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                DebugUtilities.printTrace("ScannedDoc: User requested to open raw document "
                        + pageModel.getScannedFileInfo());
                // The task gets the dialog interface as well, so it can show prompts while opening
                // the file.
                mOpenDocumentTask.openDocument(pageModel.getScannedFileInfo(), mDialogInterface);
            }
        };
    }

}

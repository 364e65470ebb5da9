/*
 * Swing panel that shows an order's report text in a scroll pane with an Export PDF button,
 * optionally behind a peer-review prompt. The constructor reads the report from the order, and
 * guiInit picks the starting state. That state is either the report right away, or a message with
 * a Show Report button whose action clears the panel and builds the report view. Pressing Export
 * PDF hands the rendering information and this panel to the supplied ExportReportCommand.
 */
package com.syrobex.rwl.report;

import GuiUtilities.Layouts.GridBagBuilder;

import HtmlUtilities.HtmlUtilities;

import DrariNix.Export.BasicReportInformation;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.lib.desktoputilities.previewpanel.PreviewPanelUtils;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.FieldDescription;
import com.syrobex.rwl.util.extractors.ReportPanelReportingDoctorExtractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReportPanel extends JPanel {
    private final ExportReportCommand mExportAction;
    private final BasicReportInformation mReportRenderingServiceInformation;
    /**
     * One button instance is reused, and showReport attaches its listener. showReport runs at most
     * once per panel, either from guiInit or from the Show Report button, which removeAll then
     * discards, so the button gets a single listener.
     */
    private JButton mExportButton = new JButton("Export PDF");
    private final WorklistReport mReport;

    public ReportPanel(WorklistOrder worklistOrder, ExportReportCommand exportAction,
            BasicReportInformation reportRenderingServiceInformation,
            final UiColorScheme labelColorScheme,
            final UiColorScheme valueColorScheme,
            boolean forceShowReportToMobileNuxState) {
        // showReport reads this report's text without a null check. The callers in this package
        // therefore check hasReportText before a panel is built.
        mReport = (WorklistReport)worklistOrder.getProperty(WorklistOrder.Report);
        mExportAction = exportAction;
        mReportRenderingServiceInformation = reportRenderingServiceInformation;

        final WorklistOrder worklistOrder2 = worklistOrder;

        guiInit(worklistOrder2, labelColorScheme, valueColorScheme, forceShowReportToMobileNuxState);
    }

    private void guiInit(WorklistOrder worklistOrder, final UiColorScheme labelColorScheme,
            final UiColorScheme valueColorScheme, boolean forceShowReportToMobileNuxState) {
        // When the flag is true, the report appears at once with showCountdown set, so the
        // Dictated by row can appear. When it is false, the peer-review prompt is shown instead.
        if (forceShowReportToMobileNuxState) {
            showReport(worklistOrder, labelColorScheme, valueColorScheme, true);
        } else {
            setLayout(new GridBagLayout());
            GridBagBuilder builder = new GridBagBuilder();
            this.add(new JLabel("<html> This report has been selected for peer review. Click Show <br> Report when you are ready to continue."),
                builder.setLocation(0, 0).setFill(GridBagConstraints.NONE, 0.1, 0.0).setAnchor(GridBagConstraints.WEST).getConstraints());
            this.add(new JButton(this.createShowReportAction(worklistOrder, labelColorScheme, valueColorScheme)), builder.setLocation(0, 1).setInsets(5, 0, 0, 0)
                    .setFill(GridBagConstraints.NONE, 0.1, 0.0).setAnchor(GridBagConstraints.SOUTHWEST).getConstraints());
        }
    }

    private Action createShowReportAction(final WorklistOrder worklistOrder,
            final UiColorScheme labelColorScheme, final UiColorScheme valueColorScheme) {
        return new AbstractAction("Show Report") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the prompt and its button before building the report view. Because
                // showCountdown is false here, the Dictated by row is never added on this path.
                ReportPanel.this.removeAll();

                ReportPanel.this.showReport(worklistOrder, labelColorScheme, valueColorScheme, false);
                // Makes the layout recompute after the children were swapped; without it the new
                // components may not be laid out.
                ReportPanel.this.revalidate();
            }
        };
    }

    private void showReport(WorklistOrder worklistOrder, final UiColorScheme labelColorScheme,
            final UiColorScheme valueColorScheme, boolean showCountdown) {
        setLayout(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder();

        // The report text goes through stripHtmlAndBodyTags and is trimmed before it is rendered
        // in an editor pane.
        JScrollPane jScrollPane = PreviewPanelUtils
                .createGridBagLayoutScrollPane(PreviewPanelUtils.generateEditorPane(HtmlUtilities.stripHtmlAndBodyTags(
                        mReport.getReportText()).trim()));

        // Transparent and borderless so the text blends into the surrounding display.
        jScrollPane.setOpaque(false);
        jScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // The Dictated by key-value row is added at grid row 0, right-aligned. It appears only
        // when the order passes isAfterCm, the show-at-once path is in use and the extracted
        // doctor value is not blank.
        if (WorklistOrderUtils.isAfterCm(worklistOrder) && showCountdown) {
            ReportPanelReportingDoctorExtractor extractor = new ReportPanelReportingDoctorExtractor();
            FieldDescription descriptor = new FieldDescription(extractor, "Dictated by");
            String dictatedBy = descriptor.extractStringValue(worklistOrder);
            if (!StringCheck.isStringBlank(dictatedBy)) {
                JPanel dictatedByPanel = KeyValuePanelFactory.buildKeyValuePanel(
                        descriptor.getLabel(),
                        dictatedBy,
                        labelColorScheme,
                        valueColorScheme,
                        false);

                this.add(dictatedByPanel,
                        builder.setLocation(0, 0).setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.EAST).getConstraints());
            }
        }

        // The text spans rows 1 and 2 and takes all the extra weight, so it absorbs any spare
        // space. Row 3 holds the export button at the lower right.
        this.add(jScrollPane, builder.setLocation(0, 1).setSize(1, 2).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());

        this.add(
                mExportButton,
                builder.setLocation(0, 3).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                        .setAnchor(GridBagConstraints.SOUTHEAST).getConstraints());

        mExportButton.addActionListener(createExportToPdfAction());
    }

    /**
     * Export uses the rendering information captured at construction and passes this panel as the
     * parent, from which the dialog's owner window is found.
     */
    private ActionListener createExportToPdfAction() {
        return new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                mExportAction.fireExportReport(mReportRenderingServiceInformation, ReportPanel.this);
            }
        };
    }

}

/*
 * Builds ReportPanel instances and the export command they use. Every panel from one builder
 * shares a single export command, made with impressions off by default. Each panel gets its own
 * BasicReportInformation view of its order, plus label and value color schemes for the dark or
 * light setting. The export command opens a ReportExportDialog for the order's accession number.
 */
package com.syrobex.rwl.report;

import DrariNix.Export.BasicReportInformation;
import DrariNix.Export.BasicReportInformationProvider;
import DrariNix.Export.ReportExportDialog;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.reportexporter.ReportExporterFactory;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderModalityExtractor;
import com.syrobex.rwl.util.ui.WorklistColorSchemeUtils;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ReportPanelBuilder {

    private final ExportReportCommand mExportReportCommand;

    public ReportPanelBuilder(ReportExporterFactory reportExporterFactory) {
        mExportReportCommand = createExportCommand(reportExporterFactory, false);
    }

    /**
     * showCountdown becomes the panel's show-at-once flag: true shows the report immediately, and
     * false shows the peer-review prompt first.
     */
    public ReportPanel createReportPanel(WorklistOrder order, boolean isDarkColorScheme, boolean showCountdown) {
        return new ReportPanel(
                order,
                mExportReportCommand,
                createReportRenderingInformation(order),
                WorklistColorSchemeUtils.createLabelColorScheme(isDarkColorScheme),
                WorklistColorSchemeUtils.createValueColorScheme(isDarkColorScheme),
                showCountdown);
    }

    /**
     * The returned object reads from the order on each call rather than holding its own values, so
     * it reflects the order at export time. Modality and study description fall back to an empty
     * string when not found, and the requested procedure id is always null.
     */
    public static BasicReportInformation createReportRenderingInformation(final WorklistOrder worklistOrder) {
        return new BasicReportInformation() {
            @Override
            public String getAccessionNumber() {
                return worklistOrder.getAccessionNumber();
            }

            @Override
            public String getModality() {
                String modality = new WorklistOrderModalityExtractor().extractValue(worklistOrder);
                return (modality == null) ? "" : modality;
            }

            @Override
            public String getPatientId() {
                // Assumes the order has a patient, since getPatient() is dereferenced directly.
                return worklistOrder.getPatient().getPatientId();
            }

            @Override
            public String getPatientName() {
                return worklistOrder.getPatient().getFullName();
            }

            @Override
            public String getStudyDescription() {
                String studyDescription = new WorklistOrderDescriptionExtractor().extractValue(worklistOrder);
                return (studyDescription == null) ? "" : studyDescription;
            }

            @Override
            public String getRequestedProcedureId() {
                return null;
            }
        };
    }

    /**
     * areImpressionsIncludedByDefault is passed to every dialog this command opens; the
     * constructor above uses false.
     */
    public static ExportReportCommand createExportCommand(
            final ReportExporterFactory reportExporterFactory,
            final boolean areImpressionsIncludedByDefault) {
        return new ExportReportCommand() {
            @Override
            public void fireExportReport(BasicReportInformation reportRenderingServiceInformation, Component parent) {
                BasicReportInformationProvider basicReportInformationProvider = new BasicReportInformationProvider(
                        reportRenderingServiceInformation);

                // The owner is the window that contains the parent, cast to JFrame, so the parent
                // must sit inside a JFrame when the command fires. The exporter is looked up by
                // accession number, with the other two lookup arguments null.
                ReportExportDialog reportExportDialog = new ReportExportDialog(
                        (JFrame)SwingUtilities.getWindowAncestor(parent),
                        basicReportInformationProvider,
                        reportExporterFactory.getReportExporter(reportRenderingServiceInformation.getAccessionNumber(),
                                null, null),
                        null,
                        areImpressionsIncludedByDefault);

                reportExportDialog.setVisible(true);
            }

        };
    }

}

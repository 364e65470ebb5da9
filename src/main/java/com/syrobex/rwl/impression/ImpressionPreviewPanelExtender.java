/*
 * Adds a read-only Impressions panel for the leading order of a linked-order group in the preview
 * pane. Each call builds a new panel, and nothing is cached or carried over between calls.
 */
package com.syrobex.rwl.impression;

import DrariNix.Export.BasicReportInformation;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.feature.AbstractPreviewPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PreviewPanelExtender.PreviewPanelContext;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.report.ExportReportCommand;
import com.syrobex.rwl.report.ReportPanelBuilder;
import com.syrobex.rwl.reportexporter.ReportExporterFactory;

import javax.swing.JComponent;

public class ImpressionPreviewPanelExtender extends AbstractPreviewPanelExtender {

	private final ExportReportCommand mExportReportCommand;
	public static final String TITLE = "Impressions";

	public ImpressionPreviewPanelExtender(
			ReportExporterFactory reportExportFactory) {
		mExportReportCommand = ReportPanelBuilder
				.createExportCommand(reportExportFactory, true);
	}

	@Override
	public void extendPatientOrderDisplay(LinkedOrders linkedOrders,
			boolean buttonEnabled,
			OrderDisplayContainer container,
			PreviewPanelContext previewPanelContext) {
		// Only the leading order is shown; buttonEnabled and the preview context are not
		// consulted.
		container.addComponent(getImpressionComponent((WorklistOrder) linkedOrders.getLeadingOrder()),
				TITLE);

	}

	private JComponent getImpressionComponent(final WorklistOrder order) {
		final BasicReportInformation reportInformation = ReportPanelBuilder
				.createReportRenderingInformation(order);

		// The arguments false, false and an empty user name give DISABLE_NEW_IMPRESSIONS with no
		// emergency restriction, so this panel starts with new impressions disabled.
		return ImpressionPanelController.createPanel(new ImpressionPanelState(order,
				mExportReportCommand, reportInformation, false, false, ""));
	}

}

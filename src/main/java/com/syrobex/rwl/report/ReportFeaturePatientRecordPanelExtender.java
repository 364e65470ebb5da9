/*
 * Adds a report panel to an order's display in the patient record panel when the order carries
 * report text. Panels are built once per order through ReportPanelBuilder and kept in
 * mReportPanels, so later displays of the same order reuse the same component. Whether the report
 * starts out visible comes from an OrderReportVisibilityProvider taken from the panel's shared
 * state.
 */
package com.syrobex.rwl.report;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.rwl.externalpeerreview.OrderReportVisibilityProvider;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;

import java.util.HashMap;
import java.util.Map;

public class ReportFeaturePatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {
    /**
     * Cache from order to its ReportPanel. Entries are never removed here, and a cached panel
     * keeps the color scheme and visibility decided when it was built, even if a later call passes
     * a different isDarkColorScheme.
     */
    private final Map mReportPanels;
    private final String mReportAvailableStatus;
    private final ReportPanelBuilder mReportPanelBuilder;
    private final PatientRecordPanelSharedState mPanelSharedState;

    public ReportFeaturePatientRecordPanelExtender(String reportAvailableStatus,
            ReportPanelBuilder panelBuilder, PatientRecordPanelSharedState sharedState) {
        mReportPanels = new HashMap();
        mReportAvailableStatus = reportAvailableStatus;
        mReportPanelBuilder = panelBuilder;
        mPanelSharedState = sharedState;
    }

    @Override
    public void extendPatientOrderDisplay(WorklistOrder order, boolean isDarkColorScheme, boolean isDarkWorklistOrder,
            OrderDisplayContainer orderDisplayContainer) {
        // An order without report text adds nothing and creates no cache entry.
        WorklistReport report = (WorklistReport)order.getProperty(WorklistOrder.Report);

        if (!ReportWorklistUtils.hasReportText(report)) {
            return;
        }

        ReportPanel reportPanel = (ReportPanel)mReportPanels.get(order);
        if (reportPanel == null) {
            reportPanel = createReportPanel(order, isDarkColorScheme);
            mReportPanels.put(order, reportPanel);
        }

        // The title is "Report" when the order's computed status equals the site's
        // report-available status, and "Preliminary Report" otherwise.
        orderDisplayContainer.addComponent(reportPanel,
                ReportWorklistUtils.getPreliminaryReportTitle(order, mReportAvailableStatus));
    }

    private ReportPanel createReportPanel(WorklistOrder order, boolean isDarkColorScheme) {
        return mReportPanelBuilder.createReportPanel(order, isDarkColorScheme,
                shouldShowReport(WorklistOrderUtils.extractWorkflowItemId(order)));
    }

    /**
     * With no provider registered in the shared state, every report is shown. Otherwise the
     * provider decides per workflow item, and false makes ReportPanel show the peer-review prompt
     * with its Show Report button first.
     */
    private boolean shouldShowReport(WorkflowItemId workflowItemId) {
        OrderReportVisibilityProvider orderReportVisibilityProvider = mPanelSharedState.getValue(OrderReportVisibilityProvider.class);

        if (orderReportVisibilityProvider == null) {
            return true;
        }

        return orderReportVisibilityProvider.shouldShowReport(workflowItemId);
    }
}

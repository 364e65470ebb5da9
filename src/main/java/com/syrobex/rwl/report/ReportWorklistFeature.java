/*
 * Registers a feature named Report that adds report panels to the worklist preview panel and to
 * the patient record panel. createSessionState reads the site's report-available status and builds
 * one ReportPanelBuilder backed by PacsReportExporterFactory. Both values are kept in a private
 * session state, which the two extender factories cast sessionState back to. The preview extender
 * builds a fresh, at-once visible panel for the leading order on every call, whereas the patient
 * record extender caches panels and consults a visibility provider.
 */
package com.syrobex.rwl.report;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.AbstractPreviewPanelExtender;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.reportexporter.PacsReportExporterFactory;
import com.syrobex.rwl.reportexporter.ReportExporterFactory;

import java.io.File;

public class ReportWorklistFeature extends InteleWorklistFeature {

    private static final String FEATURE_NAME = "Report";

    public ReportWorklistFeature() {
        super(FEATURE_NAME);
    }

    /**
     * The status string later decides whether panels are titled Report or Preliminary Report. One
     * builder is made per session and shared by all of that session's panels.
     */
    @Override
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet globalFeatures,
            SessionInfoProvider sessionInfoProvider, WorklistDataService dataService,
            LocalOrderStateTracker localOrderStateTracker, PreferenceNodeInterface preferenceNode,
            File settingsDirectory) {
        String reportAvailableStatus = dataService.getSiteConfiguration().getOrderStatusConfig()
                .statusReportAvailable();
        ReportPanelBuilder reportPanelBuilder = createReportPanelBuilder(sessionInfoProvider);
        return new ReportWorklistFeatureSessionState(reportAvailableStatus, reportPanelBuilder);
    }

    @Override
    public PreviewPanelExtender createPreviewPanelExtender(
            final InteleWorklistFeatureSessionState sessionState) {
        // Panels built through this extender are not cached, so each display builds a new one.
        return new AbstractPreviewPanelExtender() {

            @Override
            public void extendPatientOrderDisplay(
                    LinkedOrders orders,
                    boolean isDarkColorScheme,
                    OrderDisplayContainer orderDisplayContainer,
                    PreviewPanelContext context) {
                // Nothing is added while the preview panel is in the TO_SIGN context.
                if (context.equals(PreviewPanelContext.TO_SIGN)) {
                    return;
                }
                // Only the leading order of the linked group gets a report panel. Because of the
                // cast, sessionState must be one created by this feature's createSessionState.
                addReportComponent((ReportWorklistFeatureSessionState)sessionState, (WorklistOrder)orders.getLeadingOrder(),
                        isDarkColorScheme, orderDisplayContainer);
            }
        };
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(
            final InteleWorklistFeatureSessionState sessionState, PatientRecordPanelSharedState panelSharedState) {
        // The same cast applies here, so a session state created elsewhere fails with
        // ClassCastException.
        final ReportWorklistFeatureSessionState reportSessionState = (ReportWorklistFeatureSessionState)sessionState;
        return new ReportFeaturePatientRecordPanelExtender(reportSessionState.getReportAvailableStatus(),
                reportSessionState.getReportPanelBuilder(),
                panelSharedState);
    }

    private static ReportPanelBuilder createReportPanelBuilder(SessionInfoProvider sessionInfoProvider) {
        ReportExporterFactory reportExporterFactory = new PacsReportExporterFactory(sessionInfoProvider);
        return new ReportPanelBuilder(reportExporterFactory);
    }

    private static void addReportComponent(ReportWorklistFeatureSessionState sessionState, WorklistOrder order,
            boolean isDarkColorScheme, OrderDisplayContainer orderDisplayContainer) {
        WorklistReport report = (WorklistReport)order.getProperty(WorklistOrder.Report);

        if (!ReportWorklistUtils.hasReportText(report)) {
            return;
        }

        // Passing true shows the report straight away and skips the peer-review prompt; the
        // Dictated by row can appear when the order passes isAfterCm.
        ReportPanel reportPanel = sessionState.getReportPanelBuilder().createReportPanel(order,
                isDarkColorScheme, true);

        orderDisplayContainer.addComponent(reportPanel,
                ReportWorklistUtils.getPreliminaryReportTitle(order, sessionState.getReportAvailableStatus()));
    }

    /**
     * Immutable holder for the two per-session values that both extenders read.
     */
    private static final class ReportWorklistFeatureSessionState extends InteleWorklistFeatureSessionState {
        private final String mReportAvailableStatus;
        private final ReportPanelBuilder mReportPanelBuilder;

        @SuppressWarnings("hiding")
        ReportWorklistFeatureSessionState(String reportAvailableStatus, ReportPanelBuilder reportPanelBuilder) {
            mReportAvailableStatus = reportAvailableStatus;
            mReportPanelBuilder = reportPanelBuilder;
        }

        public String getReportAvailableStatus() {
            return mReportAvailableStatus;
        }

        public ReportPanelBuilder getReportPanelBuilder() {
            return mReportPanelBuilder;
        }

    }

}

/*
 * Adds a read-only history view to worklist displays as the feature named "Order History". It
 * supplies a preview-panel extender and a patient-record-panel extender, and each one adds an
 * OrderHistoryPanel titled "History" to the container it is given. The preview extender shows the
 * leading order of a linked group, and the record extender shows the single order it receives. The
 * session state carries no data, but both extenders cast the state they receive back to this
 * feature's own state type.
 */
package com.syrobex.rwl.orderinfo;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.AbstractPreviewPanelExtender;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.feature.PreviewPanelExtender.PreviewPanelContext;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import java.io.File;

public class OrderHistoryWorklistFeature
    extends InteleWorklistFeature
{
    private static final String FEATURE_NAME = "Order History";

    public OrderHistoryWorklistFeature()
    {
        super(FEATURE_NAME);
    }

    @Override
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet globalPreferenceKeys,
                                                                SessionInfoProvider sessionInfoProvider,
                                                                WorklistDataService dataService,
                                                                LocalOrderStateTracker orderStateTracker,
                                                                PreferenceNodeInterface persistedPreferenceNode,
                                                                File localFeatureDir)
    {
        // A fresh, empty state is returned for each session, whatever the arguments; the extenders
        // below depend on getting this type back, since any other state would fail their cast.
        return new HistoryWorklistFeatureSessionState();
    }

    @Override
    public PreviewPanelExtender createPreviewPanelExtender(final InteleWorklistFeatureSessionState sessionState)
    {
        return new AbstractPreviewPanelExtender()
        {
            @Override
            public void extendPatientOrderDisplay(LinkedOrders linkedOrders,
                                                  boolean selected,
                                                  OrderDisplayContainer container,
                                                  PreviewPanelContext previewPanelContext)
            {
                // Only the leading order of the linked group is shown here; the selected flag and
                // the preview context do not change what is added.
                addHistoryComponent((HistoryWorklistFeatureSessionState) sessionState,
                                    (WorklistOrder) linkedOrders.getLeadingOrder(), container);
            }

        };
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(final InteleWorklistFeatureSessionState state,
                                                                       PatientRecordPanelSharedState panelSharedState)
    {
        return new AbstractPatientRecordPanelExtender()
        {
            @Override
            public void extendPatientOrderDisplay(WorklistOrder worklistOrder,
                                                  boolean recentlyUpdated,
                                                  boolean selected,
                                                  OrderDisplayContainer container)
            {
                // Each order the record panel passes in gets its own history panel, whether or not
                // it is recently updated or selected.
                addHistoryComponent((HistoryWorklistFeatureSessionState) state, worklistOrder, container);
            }
        };
    }

    private static void addHistoryComponent(HistoryWorklistFeatureSessionState state,
                                            WorklistOrder leadingOrder,
                                            OrderDisplayContainer container)
    {
        // A new panel is built on every call, so no history component is shared between displays.
        container.addComponent(new OrderHistoryPanel(leadingOrder), "History");
    }

    /**
     * Session state of this feature; it holds no data.
     */
    private static class HistoryWorklistFeatureSessionState
        extends InteleWorklistFeatureSessionState
    {
    }
}

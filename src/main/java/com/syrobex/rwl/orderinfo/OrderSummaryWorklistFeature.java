/*
 * Adds an order summary card to worklist displays as the feature named "Order Summary". Each
 * session copies the site's organization code map once into its state, and both extenders read the
 * map from there when building an OrderSummaryPanel. The preview extender passes the linked group
 * and its selected flag. The patient-record extender wraps its single order in a LinkedOrders and
 * treats recently updated the same as selected. That one flag picks the label, value and box
 * colour schemes, and the panel gets no toolbar actions.
 */
package com.syrobex.rwl.orderinfo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.util.ColorSchemeUtils;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.lib.guiutilities.color.UiColorSchemeFactory;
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
import com.syrobex.rwl.util.ui.WorklistColorSchemeUtils;

import java.awt.Color;
import java.io.File;
import java.util.Collections;

public class OrderSummaryWorklistFeature
    extends InteleWorklistFeature
{
    private static final String FEATURE_NAME = "Order Summary";

    public OrderSummaryWorklistFeature()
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
        // Copied once per session, so later changes to the site configuration's map are not seen;
        // ImmutableMap.copyOf fails on a null map, key or value.
        final ImmutableMap organizationCodeMap = ImmutableMap
                .copyOf(dataService.getSiteConfiguration().getOrganizationCodeMap());
        // The anonymous subclass keeps the copied map in a final field and returns that same
        // instance on each call.
        return new OrderSummaryWorklistFeatureSessionState()
        {
            private final ImmutableMap mOrganizationCodeMap = organizationCodeMap;

            @Override
            public ImmutableMap getOrganizationCodeMap()
            {
                return mOrganizationCodeMap;
            }
        };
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
                // The preview panel's selected flag alone decides the highlight colours.
                addOrderSummaryComponent((OrderSummaryWorklistFeatureSessionState) sessionState, linkedOrders, selected,
                                         container);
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
                // A single order becomes a one-order group, so its accession title is singular; an
                // order that is recently updated but not selected still gets the highlighted
                // colours.
                addOrderSummaryComponent((OrderSummaryWorklistFeatureSessionState) state,
                                         new LinkedOrders(worklistOrder), (recentlyUpdated || selected), container);
            }
        };
    }

    private static void addOrderSummaryComponent(OrderSummaryWorklistFeatureSessionState state,
                                                 LinkedOrders linkedOrders, boolean selectedUpdated,
                                                 OrderDisplayContainer container)
    {
        // The empty action list means OrderSummaryPanel adds no toolbar; the component goes in
        // with an empty title and a box scheme chosen by the same flag.
        container.addComponent(new OrderSummaryPanel(linkedOrders, Collections.emptyList(),
                                                     state.getOrganizationCodeMap(),
                                                     WorklistColorSchemeUtils.createLabelColorScheme(selectedUpdated),
                                                     WorklistColorSchemeUtils.createValueColorScheme(selectedUpdated)),
                               "", createBoxUIColorScheme(selectedUpdated));
    }

    private static UiColorScheme createBoxUIColorScheme(boolean selectedUpdated)
    {
        // Looked up on every call, with gray passed as the default colour.
        final Color themeColor = ThemeUtils.getThemeColor("Prior.Overlay.Background.Color", Color.GRAY);
        // Highlighted orders use the default box scheme; others get a scheme built from the theme
        // colour and a darkened related-order foreground colour.
        return selectedUpdated ? ColorSchemeUtils.DEFAULT_BOX_SCHEME : UiColorSchemeFactory
                .createScheme(null, themeColor, WorklistColorSchemeUtils.getRelatedOrderForegroundColor().darker());
    }

    /**
     * Session state that provides the site's organization code map.
     */
    private abstract static class OrderSummaryWorklistFeatureSessionState
        extends InteleWorklistFeatureSessionState
    {
        /**
         * Implemented in createSessionState; the extenders cast their state to this type to reach
         * the map.
         */
        public abstract ImmutableMap getOrganizationCodeMap();
    }
}

/*
 * Registers the "Peer Review" worklist feature and connects its per-session data to the patient
 * record panel. createSessionState reads the site's HL7 order status config and the signed-in
 * user's RIS id from the worklist data service, then stores them with the session info provider in
 * a PeerReviewWorklistFeatureSessionState. createPatientRecordPanelExtender later receives that
 * state, casts it back and passes the three values into a new
 * PeerReviewPatientRecordPanelExtender. The state therefore has to come from this feature's
 * createSessionState before an extender is requested.
 */
package com.syrobex.rwl.workflowquality;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.io.File;

public class PeerReviewWorklistFeature extends InteleWorklistFeature {
    private static final String FEATURE_NAME = "Peer Review";


    public PeerReviewWorklistFeature() {
        super(FEATURE_NAME);
    }

    public InteleWorklistFeatureSessionState createSessionState(
            ImmutableSet existingFeatureSessionStates,
            SessionInfoProvider sessionInfoProvider,
            WorklistDataService worklistDataService,
            LocalOrderStateTracker localOrderStateTracker,
            PreferenceNodeInterface preferences,
            File userPreferencesDir) {
        // Both values are read once, when the session state is built. Later changes to the site
        // configuration or the user are not seen by states that already exist.
        SiteConfiguration siteConfiguration = worklistDataService.getSiteConfiguration();
        WorklistDataServiceUser serverConnection = worklistDataService.getUser();
        return new PeerReviewWorklistFeatureSessionState(sessionInfoProvider,
                siteConfiguration.getOrderStatusConfig(),
                serverConnection.getRisId());
    }

    public PatientRecordPanelExtender createPatientRecordPanelExtender(
            final InteleWorklistFeatureSessionState sessionState,
            PatientRecordPanelSharedState sharedState) {
        // Assumes the state was produced by createSessionState above. Any other
        // InteleWorklistFeatureSessionState subtype would fail here with a ClassCastException.
        PeerReviewWorklistFeatureSessionState localSessionState = (PeerReviewWorklistFeatureSessionState)sessionState;
        // Each call creates a separate extender with its own panel cache and service wrapper.
        // Panels are not shared between extenders even within one session.
        return new PeerReviewPatientRecordPanelExtender(
                localSessionState.getSessionInfoProvider(),
                localSessionState.getOrderStatusConfig(),
                localSessionState.getReviewerRisId());
    }

    /**
     * Fixed carrier for the three values the extender needs. All fields are final and set only in
     * the constructor.
     */
    public static class PeerReviewWorklistFeatureSessionState extends InteleWorklistFeatureSessionState {
        private final SessionInfoProvider mSessionInfoProvider;
        private final Hl7OrderStatusConfig mOrderStatusConfig;
        private final String mReviewerRisId;

        public PeerReviewWorklistFeatureSessionState(SessionInfoProvider sessionInfoProvider, Hl7OrderStatusConfig orderStatusConfig, String reviewerRisId) {
            super();
            mSessionInfoProvider = sessionInfoProvider;
            mOrderStatusConfig = orderStatusConfig;
            mReviewerRisId = reviewerRisId;
        }

        public SessionInfoProvider getSessionInfoProvider() {
            return mSessionInfoProvider;
        }

        public Hl7OrderStatusConfig getOrderStatusConfig() {
            return mOrderStatusConfig;
        }

        public String getReviewerRisId() {
            return mReviewerRisId;
        }
    }

}

/*
 * Plugs the external peer review into the worklist's feature framework. createSessionState builds
 * this feature's session state from the session info provider, the site configuration, the user's
 * RIS id and the local order state tracker. The other two hooks cast that state back: one builds
 * the patient record panel extender and the other adds the worklist menu item.
 */
package com.syrobex.rwl.externalpeerreview;

import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.io.File;

public class ExternalPeerReviewWorklistFeature extends InteleWorklistFeature {
    /**
     * Passed to the base class and returned by getName.
     */
    private static final String FEATURE_NAME = "External Peer Review Feature";

    public ExternalPeerReviewWorklistFeature() {
        super(FEATURE_NAME);
    }

    @Override
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet accessRightSet,
            SessionInfoProvider sessionInfoProvider, WorklistDataService worklistDataService,
            LocalOrderStateTracker orderStateTracker, PreferenceNodeInterface configuration, File userDirectory) {
        WorklistDataServiceUser worklistDataServiceUser = worklistDataService.getUser();
        return new ExternalPeerReviewFeatureSessionState(sessionInfoProvider, worklistDataService.getSiteConfiguration(), worklistDataServiceUser.getRisId(),
                orderStateTracker);
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(
            InteleWorklistFeatureSessionState featureSessionState, PatientRecordPanelSharedState sharedState) {
        // The cast needs the state made by this feature's createSessionState; any other
        // InteleWorklistFeatureSessionState throws ClassCastException.
        ExternalPeerReviewFeatureSessionState peerReviewFeatureSessionState =
                (ExternalPeerReviewFeatureSessionState)featureSessionState;

        // When the feature is unavailable the null extender is returned, so the patient record
        // panel gets no peer review behaviour. Otherwise every value the extender needs is taken
        // from the session state.
        if (peerReviewFeatureSessionState.isFeatureAvailable()) {
            return new ExternalPeerReviewPatientRecordPanelExtender(peerReviewFeatureSessionState.getPeerReviewService1(),
                peerReviewFeatureSessionState.getSessionInfoProvider(), peerReviewFeatureSessionState.getPeerReviewSessionInfo(),
                peerReviewFeatureSessionState.getExternalPeerReviewSystemUrl(), peerReviewFeatureSessionState.getOrderStatusConfig(),
                peerReviewFeatureSessionState.getReviewerRisId(), peerReviewFeatureSessionState.getLocalOrderStateTracker(), sharedState);
        } else {
            return PatientRecordPanelExtender.NULL_INSTANCE;
        }
    }

    @Override
    public void extendUtilityMenu(MinimalMenuInterface minimalMenuInterface, InteleWorklistFeatureSessionState featureSessionState) {
        // Unlike the panel extender, the menu item is added without checking isFeatureAvailable.
        // The worklist action itself ignores clicks while no peer review session info is set.
        ExternalPeerReviewFeatureSessionState perReviewFeatureSessionState = (ExternalPeerReviewFeatureSessionState)featureSessionState;
        ExternalPeerReviewWorklist externalPeerReviewWorklist = perReviewFeatureSessionState.getExternalPeerReviewWorklist();
        externalPeerReviewWorklist.extendMenu(minimalMenuInterface);
    }
}

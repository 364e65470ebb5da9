/*
 * Registers the "Tech Review" worklist feature. For each session it creates a state object that
 * keeps only the session info provider. When a patient record panel extender is requested, it
 * casts the given state back to that type and hands its provider to a new
 * TechReviewPatientRecordPanelExtender. So createSessionState must produce the state that
 * createPatientRecordPanelExtender later receives.
 */
package com.syrobex.rwl.workflowquality;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;

import java.io.File;

public class TechReviewWorklistFeature extends InteleWorklistFeature {
    private static final String FEATURE_NAME = "Tech Review";
    
    public TechReviewWorklistFeature() {
        super(FEATURE_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InteleWorklistFeatureSessionState createSessionState(final ImmutableSet inWorklistConfigs,
    															final SessionInfoProvider inSessionInfoProvider,
    															final WorklistDataService inDataService,
    															final LocalOrderStateTracker inStateTracker,
    															final PreferenceNodeInterface inPreferenceNode,
    															final File inSessionDirectory) {
    	// Of all the arguments, only the session info provider is kept. The configs, data service,
    	// state tracker, preference node and session directory go unused here.
    	return new TechReviewWorklistFeatureSessionState(inSessionInfoProvider);
    }
    /**
     * Inner, non-static class whose single field carries the session info provider between the two
     * factory methods.
     */
    private class TechReviewWorklistFeatureSessionState extends InteleWorklistFeatureSessionState {
        private final SessionInfoProvider mSessionInfoProvider;
        public TechReviewWorklistFeatureSessionState(final SessionInfoProvider inSessionInfoProvider) {
            mSessionInfoProvider = inSessionInfoProvider;
        }

        public SessionInfoProvider getSessionInfoProvider() {
            return mSessionInfoProvider;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(final InteleWorklistFeatureSessionState inSessionState, final PatientRecordPanelSharedState inSharedState) {
        // The cast throws ClassCastException if the state came from anywhere other than this
        // feature's createSessionState.
        TechReviewWorklistFeatureSessionState tmpState = (TechReviewWorklistFeatureSessionState) inSessionState;
        return new TechReviewPatientRecordPanelExtender(tmpState.getSessionInfoProvider());
    }
}

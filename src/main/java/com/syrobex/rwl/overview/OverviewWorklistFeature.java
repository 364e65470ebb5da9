/*
 * Plugs the Overview tab into the worklist. createSessionState builds an
 * OverviewFeatureSessionState from the data service's service properties.
 * createWorklistTabExtender later receives that state back and adds the overview panel only when
 * the state reports the overview query as implemented; otherwise it returns the shared null
 * extender.
 */
package com.syrobex.rwl.overview;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.WorklistTabExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.io.File;

public class OverviewWorklistFeature extends InteleWorklistFeature {

	private static final String FEATURE_NAME = "Overview Tab";

	public OverviewWorklistFeature() {
		super(FEATURE_NAME);
	}

	@Override
	public WorklistTabExtender createWorklistTabExtender(InteleWorklistFeatureSessionState state) {
		// The cast holds because this class's createSessionState returns this type; any other
		// state object would raise a ClassCastException here.
		OverviewFeatureSessionState sessionState = (OverviewFeatureSessionState) state;
		if (!sessionState.isOverviewQueryImplemented()) {
			return WorklistTabExtender.NULL_INSTANCE;
		}
		return new OverviewWorklistTabExtender(sessionState);
	}

	@Override
	public InteleWorklistFeatureSessionState createSessionState(ImmutableSet enabledFeatures, SessionInfoProvider sessionInfoProvider,
			WorklistDataService worklistDataService, LocalOrderStateTracker localOrderStateTracker, PreferenceNodeInterface pref,
			File overlayRoot) {
		// Only the data service is used; the enabled features, session info, order tracker,
		// preferences and overlay root are ignored.
		return new OverviewFeatureSessionState(WorklistOrderUtils.getServiceProperties(worklistDataService));
	}
}

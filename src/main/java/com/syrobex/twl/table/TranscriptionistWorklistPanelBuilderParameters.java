/*
 * Gathers the services, trackers and preferences needed to build the worklist panel, and derives
 * from the data service the site configuration and the user's organizations. It also produces a
 * WorklistItemProvider that forwards searches and item counts to the worklist service, and
 * converts the configured periodic search interval from minutes to milliseconds.
 */
package com.syrobex.twl.table;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;
import com.syrobex.twl.util.TranscriptionistWorklistSiteConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TranscriptionistWorklistPanelBuilderParameters {
	public final TranscriptionistDataService mTranscriptionistDataService;
	public final ReservationManager mReservationManager;

	public final TranscriptionistWorklistSiteConfiguration mSiteConfiguration;
	public final Set mOrganizations;
	public final PreferenceNodeInterface mRootPreferences;
	public final SessionIdTracker mSessionIdTracker;
	public final LocalTranscriptionStateTracker mTracker;
	public final WorkflowTranscriptionStateProducer mStateProducer;

	public TranscriptionistWorklistPanelBuilderParameters(TranscriptionistDataService transcriptionistDataService,
			ReservationManager reservationManager, PreferenceNodeInterface rootPreferences,
			SessionIdTracker sessionIdTracker, LocalTranscriptionStateTracker tracker, WorkflowTranscriptionStateProducer stateProducer) {
		mTranscriptionistDataService = transcriptionistDataService;
		mReservationManager = reservationManager;
		mRootPreferences = rootPreferences;
		mSessionIdTracker = sessionIdTracker;
		mTracker = tracker;
		mStateProducer = stateProducer;

		// Both values are read once here, so later changes on the data service are not reflected
		// in these fields.
		mSiteConfiguration = transcriptionistDataService.getSiteConfiguration();
		mOrganizations = mTranscriptionistDataService.getUser().getOrganizations();
	}

	public WorklistItemProvider createWorklistItemProvider() {
		return new WorklistItemProvider() {
			@Override
			public MatchResult query(Match match) throws ServiceException {
				// A null match or one with no clauses never reaches the service; it logs a warning
				// and returns an empty result built around the same match, possibly null.
				if (match != null && !match.getClauseList().isEmpty()) {
					return mTranscriptionistDataService.getTranscriptionistWorklistService().query(match);
				}

				DebugUtilities.printWarning("There are no search criteria. No worklist items found.");

				return MatchResult.create(match, new TranscriptionistQueryResult(Collections.<TranscriptionistWorklistItem> emptyList(), false));
			}

			@Override
			public List getItemCount(List matchClauseList) throws ServiceException {
				// Unlike query, counts pass straight through with no check of the clause list.
				return mTranscriptionistDataService.getTranscriptionistWorklistService().getItemCount(matchClauseList);
			}
		};
	}

	public int getPeriodicSearchIntervalInMillis() {
		// Re-reads the site configuration on each call instead of using mSiteConfiguration. For an
		// interval of 5 minutes this gives 5 * 60 * 1000 = 300000; values above 35791 overflow
		// int.
		return mTranscriptionistDataService.getSiteConfiguration().getPeriodicSearchInterval() * 60 * 1000;
	}
}

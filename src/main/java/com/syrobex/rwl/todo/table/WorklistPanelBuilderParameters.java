/*
 * Gathers the services and site-derived data a worklist panel needs into one bundle of final
 * fields, and builds the periodic searchers and order providers that query through it. The
 * constructor stores the passed collaborators and derives the site configuration, the user's
 * organizations, state matchers and patient class and location mappings from the data service at
 * that moment. The two-argument createOrderSearcher uses getPeriodicSearchIntervalInMillis, which
 * rereads the site configuration on each call, so its interval can differ from the snapshot held
 * in mSiteConfiguration.
 */
package com.syrobex.rwl.todo.table;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.todo.previewpanel.PreviewArea;
import com.syrobex.rwl.util.ImagePrefetchProvider;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class WorklistPanelBuilderParameters {
	public final WorklistDataService mWorklistDataService;
	public final ReservationManager mReservationManager;
	public final PreferenceNodeInterface mRootPreferences;
	public final LocalOrderStateTracker mStateTracker;
	public final ImagePrefetchProvider mImagePrefetchProvider;
	public final SessionIdTracker mSessionIdTracker;
	public final PreviewArea mPreviewArea;
	public final WorklistTabSelector mTabSelector;
	public final SiteConfiguration mSiteConfiguration;
	public final Set mOrganizations;
	public final List mStateMatchers;
	public final LocalImageCountProvider mImageCountProvider;
	public final LinkedHashMap mPatientClassMapping;
	public final LinkedHashMap mPatientLocationMapping;
	public final boolean mHideOrdersReservedByOthers;

	public WorklistPanelBuilderParameters(WorklistDataService worklistDataService, ReservationManager reservationManager,
			PreferenceNodeInterface rootPreferences, LocalImageCountProvider localImageCountProvider,
			LocalOrderStateTracker stateTracker, ImagePrefetchProvider imagePrefetchProvider,
			SessionIdTracker sessionIdTracker, PreviewArea previewArea, WorklistTabSelector tabSelector,
			boolean hideOrdersReservedByOthers) {
		mWorklistDataService = worklistDataService;
		mReservationManager = reservationManager;
		mRootPreferences = rootPreferences;
		mStateTracker = stateTracker;
		mImagePrefetchProvider = imagePrefetchProvider;
		mSessionIdTracker = sessionIdTracker;
		mPreviewArea = previewArea;
		mTabSelector = tabSelector;
		mHideOrdersReservedByOthers = hideOrdersReservedByOthers;
		// From here on, values are derived from the data service once, at construction; getUser()
		// is dereferenced directly, so the service must already have a user by now.
		mSiteConfiguration = worklistDataService.getSiteConfiguration();
		mOrganizations = worklistDataService.getUser().getOrganizations();
		mStateMatchers = CollectionUtilities.finalList(
				WorklistOrderUtils.getStateMatchers(worklistDataService, mStateTracker));
		mImageCountProvider = localImageCountProvider;
		mPatientClassMapping = WorklistOrderUtils.getPatientClassMapping(worklistDataService);
		mPatientLocationMapping = WorklistOrderUtils.getPatientLocationMapping(worklistDataService);
	}

	public PeriodicWorklistItemSearcher createOrderSearcher(String pluginName, WorklistItemProvider worklistProvider) {
		// Uses the site's configured interval, converted from minutes to milliseconds, with the
		// same provider and plugin name.
		return createOrderSearcher(pluginName, worklistProvider, getPeriodicSearchIntervalInMillis());
	}

	public PeriodicWorklistItemSearcher createOrderSearcher(String pluginName, WorklistItemProvider worklistProvider,
			int searchIntervalInMillis) {
		return new PeriodicWorklistItemSearcher(searchIntervalInMillis, worklistProvider, pluginName);
	}

	public int getPeriodicSearchIntervalInMillis() {
		// Configured minutes become milliseconds: 5 minutes gives 5 * 60 * 1000 = 300000. The
		// product is int arithmetic, so it stays in range only up to 35791 minutes.
		return mWorklistDataService.getSiteConfiguration().getPeriodicSearchInterval() * 60 * 1000;
	}

	public WorklistItemProvider createDefaultWorklistOrderProvider() {
		return new WorklistItemProvider() {
			@Override
			public MatchResult query(Match match) throws ServiceException {
				// A null match, or one with no clauses, is never sent to the service; it logs a
				// warning and returns an empty WorklistQueryResult built with false, wrapped
				// around that same, possibly null, match.
				if (match == null || match.getClauseList().isEmpty()) {
					DebugUtilities.printWarning(
							"There are no search criteria. No worklist items found.");
					return MatchResult.create(match, new WorklistQueryResult(false, Collections.emptyList()));
				}
				return mWorklistDataService.getWorklistServices().query(match);
			}
			@Override
			public List getItemCount(List matchList) throws ServiceException {
				// Counts go straight to the service for the whole list of matches, without the
				// empty-criteria check that query makes.
				return mWorklistDataService.getWorklistServices().getOrderCount(matchList);
			}
		};
	}
}

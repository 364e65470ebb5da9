/*
 * Collects the site codes of worklist orders as periodic searches return them. The constructor
 * registers a listener with the searcher. Each search result adds the site codes of its orders to
 * a set that only grows, while search start and failure leave the set as it was.
 */
package com.syrobex.rwl.todo.table;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class DynamicSiteCodeProvider implements SiteCodeProvider {

	/**
	 * LinkedHashSet keeps codes in the order they were first seen and ignores repeats.
	 */
	private final Set mAllKnownSites = new LinkedHashSet();
	private WorklistSearchListener mWorklistSearchListener;

	public DynamicSiteCodeProvider(PeriodicWorklistItemSearcher worklistSearcher) {
		mWorklistSearchListener = createListener();
		worklistSearcher.addWorklistSearchListener(mWorklistSearchListener);
	}

	private WorklistSearchListener createListener() {
		return new WorklistSearchListener() {

			@Override
			public void searchStarted() {

			}

			@Override
			public void handleSearchResults(WorklistItemSearchResult result) {
				// Expects the match result to hold a WorklistQueryResult; any other type fails
				// with a ClassCastException.
				WorklistQueryResult matchResult = (WorklistQueryResult)result.getMatchResult().getResult();
				Iterator it = new HashSet(matchResult.getOrders()).iterator();
				while(it.hasNext()) {
					WorklistOrder order = (WorklistOrder) it.next();
					String siteCode = (String)order.getProperty(WorklistOrder.SiteCode);
					// Orders for which StringCheck.isStringBlank holds are skipped and add
					// nothing.
					if (StringCheck.isStringBlank(siteCode)) {
						continue;
					}
					mAllKnownSites.add(siteCode);
				}
			}

			@Override
			public void handleSearchFailure(Exception e) {

			}
		};
	}


	@Override
	public Set getSiteCodes() {
		// The wrapper is a live read-only view, not a copy, so codes added by later searches show
		// through a set returned earlier.
		return Collections.unmodifiableSet(mAllKnownSites);
	}
}

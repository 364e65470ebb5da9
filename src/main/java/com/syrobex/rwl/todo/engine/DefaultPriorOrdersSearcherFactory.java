/*
 * Produces prior-order searchers on demand; every searcher built shares the worklist data service
 * and report-fetch setting given to the constructor.
 */
package com.syrobex.rwl.todo.engine;

import com.syrobex.rwl.dataservice.WorklistDataService;

public class DefaultPriorOrdersSearcherFactory implements PriorOrderSearcherFactory {
	private final WorklistDataService mWorklistDataService;
	private final PriorOrdersSearcher.FetchReports mFetchReports;

	public DefaultPriorOrdersSearcherFactory(WorklistDataService worklistDataService, PriorOrdersSearcher.FetchReports fetchReports) {
		mWorklistDataService = worklistDataService;
		mFetchReports = fetchReports;
	}

	@Override
	public PriorOrdersSearcher build() {
		return new PriorOrdersSearcher(mWorklistDataService, mFetchReports);
	}
}

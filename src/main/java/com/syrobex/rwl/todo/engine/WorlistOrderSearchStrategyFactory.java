/*
 * Picks the order search strategy from the site configuration: a deferred-reports strategy when
 * external report queries are to be deferred, otherwise the default strategy, both built on the
 * same data service.
 */
package com.syrobex.rwl.todo.engine;

import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.todo.previewpanel.DefaultSearchStrategy;
import com.syrobex.rwl.todo.previewpanel.DeferredReportsSearchStrategy;
import com.syrobex.rwl.todo.previewpanel.SearchStrategy;

public class WorlistOrderSearchStrategyFactory {

	public static SearchStrategy getSearchStrategy(WorklistDataService worklistDataService) {
		// Configuration is read on every call, so a changed setting affects the next strategy
		// requested.
		if (worklistDataService.getSiteConfiguration().deferExternalReportQueries()) {
			return new DeferredReportsSearchStrategy(worklistDataService);
		}
		return new DefaultSearchStrategy(worklistDataService);
	}
}

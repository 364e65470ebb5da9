package com.syrobex.rwl.criticalresult;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.feature.TodoPanelExtender;
import com.syrobex.rwl.todo.table.TodoTableInterface;
import com.syrobex.rwl.todo.table.TodoTableStructure;

public class CriticalResultHistoryPanelExtender implements TodoPanelExtender {
	private final SessionInfoProvider mSessionInfoProvider;
	private final CriticalResultProvider mCriticalResultProvider;
	/**
	 * Set only by extendOrderSearcher, and replaced if that method is called again.
	 */
	private CriticalResultsHistorySearchListener mOrderSearchListener;

	public CriticalResultHistoryPanelExtender(final SessionInfoProvider sessionInfoProvider) {
		mSessionInfoProvider = sessionInfoProvider;
		mCriticalResultProvider = new DefaultCriticalResultProvider();
	}

	public void extendTableStructure(final TodoTableStructure todoTableStructure) {
		// The status column starts visible and unsorted.
		final ColumnDefault statusColumnDefault = new ColumnDefault(DefaultColumnVisibility.VISIBLE,
				TernarySortOrder.NOT_SORTED, 80);

		final IdentityExtractorFactory statusExtractorFactory = new IdentityExtractorFactory(
				new CriticalResultStatusExtractor(mCriticalResultProvider, ""));
		todoTableStructure.createColumn(CriticalResultHistoryPanelExtenderCriticalResultHistoryColumns.CRITICAL_RESULT_STATUS,
				"Critical Result Status", String.class, statusExtractorFactory, null, null, null, statusColumnDefault,
				"Critical Result Status");
	}

	public void extendOrderSearcher(final PeriodicWorklistItemSearcher orderSearcher, final TodoTableInterface tti) {
		// The listener gets the same provider that the status column's extractor uses, along with
		// the table interface.
		mOrderSearchListener = new CriticalResultsHistorySearchListener(mSessionInfoProvider, mCriticalResultProvider,
				tti);
		orderSearcher.addWorklistSearchListener(mOrderSearchListener);
	}

}

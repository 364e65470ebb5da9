/*
 * Holds the critical result status column for the history table, created through
 * GenericTableColumn.create with HistoryColumn as the type and the column's name.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.history.HistoryColumn;

public class CriticalResultHistoryPanelExtenderCriticalResultHistoryColumns {

	private CriticalResultHistoryPanelExtenderCriticalResultHistoryColumns() {
		// hide public access to the constructor
	}

	static final GenericTableColumn CRITICAL_RESULT_STATUS = create("CRITICAL_RESULT_STATUS");

	private static GenericTableColumn create(final String columnName) {
		return GenericTableColumn.create(HistoryColumn.class, columnName);
	}

}

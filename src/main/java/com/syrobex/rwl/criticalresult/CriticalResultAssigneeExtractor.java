/*
 * Gives a worklist table a sortable assignee value for an order, found through the critical result
 * provider.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class CriticalResultAssigneeExtractor extends ResultCommunicationExtractor implements ComparableExtractor {

	public CriticalResultAssigneeExtractor(final CriticalResultProvider criticalResultProvider) {
		super(criticalResultProvider);
	}

	public Comparable extractValue(final WorklistOrder order) {
		final ResultCommunication resComm = getResultCommunication(order);
		if (resComm == null) {
			// "?" marks an order that has no result communication. It is kept apart from a
			// formatted assignee.
			return "?";
		} else {
			return CriticalResultUtilities.formatAssignedTo(resComm);
		}
	}

	/**
	 * Untyped entry point from ComparableExtractor. It casts and passes to the WorklistOrder
	 * overload, so a value of another type throws ClassCastException.
	 */
	public Comparable extractValue(final Object object) {
		return extractValue((WorklistOrder)object);
	}

}

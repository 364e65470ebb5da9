/*
 * Turns an order's critical result communication into a sortable due-in value for a worklist
 * column.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.rwl.util.DueInObject;

public class CriticalResultDueInExtractor extends ResultCommunicationExtractor implements ComparableExtractor {

	public CriticalResultDueInExtractor(final CriticalResultProvider criticalResultProvider) {
		super(criticalResultProvider);
	}

	public Comparable extractValue(final WorklistOrder order) {
		final ResultCommunication resComm = getResultCommunication(order);
		if (resComm == null) {
			// An order with no communication sorts and shows the same as a completed one.
			return DueInObject.UNKNOWN_DUE_DATE;
		} else {
			return calculateDueIn(resComm);
		}
	}

	private static DueInObject calculateDueIn(final ResultCommunication resultCommunication) {
		// A completed communication is no longer due, so it gets the unknown marker and not a time
		// left.
		if (resultCommunication.isCompleted()) {
			return DueInObject.UNKNOWN_DUE_DATE;
		}

		final long millisUntilDue = CriticalResultUtilities.getMillisUntilDue(resultCommunication);
		// The DueInObject gets the milliseconds left and the warning threshold in minutes, so it
		// can flag communications that are close to due.
		return new DueInObject(millisUntilDue, CriticalResultUtilities.DUE_IN_WARNING_MINUTES);
	}

	/**
	 * Casts to WorklistOrder; any other object throws ClassCastException.
	 */
	public Comparable extractValue(final Object object) {
		return extractValue((WorklistOrder)object);
	}

}

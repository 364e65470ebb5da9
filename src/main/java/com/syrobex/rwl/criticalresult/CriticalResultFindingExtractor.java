/*
 * Gives a worklist table a sortable finding text for an order's critical result communication.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

import org.apache.commons.lang.StringUtils;

public class CriticalResultFindingExtractor extends ResultCommunicationExtractor implements ComparableExtractor {

	public CriticalResultFindingExtractor(final CriticalResultProvider criticalResultProvider) {
		super(criticalResultProvider);
	}

	public Comparable extractValue(final WorklistOrder order) {
		final ResultCommunication resComm = getResultCommunication(order);
		if (resComm == null) {
			return "?";
		} else {
			// A blank finding gives "", so a column can tell "no finding entered" apart from "?"
			// (no communication).
			if (!StringUtils.isBlank(resComm.getFinding())) {
				return CriticalResultUtilities.formatFinding(resComm);
			} else {
				return "";
			}
		}
	}

	/**
	 * Casts to WorklistOrder; any other object throws ClassCastException.
	 */
	public Comparable extractValue(final Object object) {
		return extractValue((WorklistOrder)object);
	}

}

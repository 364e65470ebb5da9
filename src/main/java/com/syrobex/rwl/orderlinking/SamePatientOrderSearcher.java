/*
 * Fetches all worklist orders of one patient and returns them keyed by OrderId. It builds a
 * single-clause patient-id match, logs its text form, runs it through the worklist service and
 * hands the orders to OrderLinkingUtilities.createOrderIdToOrderMap.
 */
package com.syrobex.rwl.orderlinking;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.Map;

public class SamePatientOrderSearcher {
	private final WorklistDataService mWorklistDataService;
	
	public SamePatientOrderSearcher(WorklistDataService inWorklistDataService) {
		mWorklistDataService = inWorklistDataService;
	}
	
	/**
	 * Service failures reach the caller as ServiceException, and duplicate OrderIds in the result
	 * make building the map throw.
	 */
	public Map searchOrdersForPatient(String inPatientId) throws ServiceException {
		Match expression = createSamePatientIdMatchExpression(inPatientId);
		DebugManager.getDefault().printTrace("OrderLinking query: " + ComparableMatch.getStringEquivalent(expression));
		
		// The cast expects a WorklistQueryResult; any other result type fails with
		// ClassCastException.
		WorklistQueryResult result = (WorklistQueryResult) mWorklistDataService.getWorklistServices().query(expression).getResult();
		return OrderLinkingUtilities.createOrderIdToOrderMap(result.getOrders());
	}

	private Match createSamePatientIdMatchExpression(String inPatientId) {
		return new Match(new Clause(new Term(WorklistPatient.PatientId.getName(), Operator.EQUALS, inPatientId)));
	}
}

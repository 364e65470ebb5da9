/*
 * Runs as one task under a BasicCompositeTaskController. It first queries the patient's own
 * orders. Then, on a deep scan with MPI services available, it fetches candidate patients and
 * queries each candidate's orders. Every result or failure is handed to the controller, tagged
 * with a context, and call itself returns null, so results reach callers only through the
 * controller.
 */
package com.syrobex.rwl.todo.engine;

import com.syrobex.mpiservice.lib.CandidatePatientInfo;
import com.syrobex.mpiservice.lib.CandidatePatientResults;
import com.syrobex.mpiservice.lib.MpiServices1;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Searches the orders of a patient and, on a deep scan, asks the MPI for candidate patients and
 * searches their orders too. Each part is reported on its own, so one failing part does not hide
 * the others.
 */
class PriorOrderSearcherCallable implements Callable {
	private final String mPatientId;
	private final boolean mDeepScan;
	private final BasicCompositeTaskController mController;
	private final boolean mWithReports;
	private final WorklistDataService mWorklistDataService;

	PriorOrderSearcherCallable(String patientId, boolean deepScan, BasicCompositeTaskController controller,
			boolean withReports, WorklistDataService worklistDataService) {
		mPatientId = patientId;
		mDeepScan = deepScan;
		mController = controller;
		mWithReports = withReports;
		mWorklistDataService = worklistDataService;
	}

	@Override
	public Object call() {
		searchOrders(mPatientId, PriorOrdersSearcher.PriorOrdersSearcherContext.EXACT_PATIENT_ORDERS_CONTEXT);
		MpiServices1 mpiServices = mWorklistDataService.getMpiServices();
		// A shallow scan, or a data service with no MPI services, stops after the exact-patient
		// search.
		if (!mDeepScan || mpiServices == null) {
			return null;
		}
		CandidatePatientResults candidates;
		try {
			candidates = mpiServices.getCandidatePatients(mPatientId,
					mWorklistDataService.getSiteConfiguration().getMinimumCandidatePatientConfidenceLevel());
		} catch (Exception e) {
			mController.addPartialException(e, PriorOrdersSearcher.PriorOrdersSearcherContext.MPI_CANDIDATE_PATIENT_CONTEXT);
			return null;
		}
		mController.addPartialSuccess(candidates, PriorOrdersSearcher.PriorOrdersSearcherContext.MPI_CANDIDATE_PATIENT_CONTEXT);
		for (Iterator it = candidates.getCandidatePatientInfos().iterator(); it.hasNext();) {
			String candidateId = ((CandidatePatientInfo) it.next()).getPatientId();
			// Skips the original patient, who was already searched under the exact context.
			// Example: with candidates A (the patient) and B, only B is queried here.
			if (!candidateId.equals(mPatientId)) {
				searchOrders(candidateId, PriorOrdersSearcher.PriorOrdersSearcherContext.CANDIDATE_PATIENT_ORDERS_CONTEXT);
			}
		}
		return null;
	}

	/**
	 * Each query failure is caught here, so one failing patient does not stop the loop over the
	 * remaining candidates.
	 */
	private void searchOrders(String patientId, PriorOrdersSearcher.PriorOrdersSearcherContext context) {
		try {
			mController.addPartialSuccess(WorklistDataServiceUtils.query(mWorklistDataService,
					WorklistSearchUtilities.buildPatientIdMatch(patientId), mWithReports), context);
		} catch (Exception e) {
			mController.addPartialException(e, context);
		}
	}
}

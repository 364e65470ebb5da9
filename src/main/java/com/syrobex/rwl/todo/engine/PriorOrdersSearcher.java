/*
 * Runs a prior-order search for a patient on a pooled background thread and sends its results and
 * failures to a listener through a composite task controller that invokes on the event thread.
 * searchForPriorOrders and stopCurrentSearch must both be called on the event dispatch thread. A
 * new search first cancels the previous controller, then creates a fresh controller and hands a
 * wrapped callable to the shared thread cache. WrappedRunnable makes sure the controller is told
 * the task finished even when the callable throws.
 */
package com.syrobex.rwl.todo.engine;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCancellable;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.concurrent.Callable;

public class PriorOrdersSearcher {

	public enum PriorOrdersSearcherContext {
		MPI_CANDIDATE_PATIENT_CONTEXT,
		EXACT_PATIENT_ORDERS_CONTEXT,
		CANDIDATE_PATIENT_ORDERS_CONTEXT,
		GLOBAL_CONTEXT
	}

	private final WorklistDataService mWorklistDataService;
	/**
	 * Replaced on every search and null until the first one; stopCurrentSearch only ever reaches
	 * the most recent controller.
	 */
	private BasicCompositeTaskController mCompositeTaskController;
	private final boolean mWithReports;

	public enum FetchReports {
		WITH_REPORTS,
		WITHOUT_REPORTS
	}

	public PriorOrdersSearcher(WorklistDataService worklistDataService, FetchReports fetchReports) {
		mWorklistDataService = worklistDataService;
		// True only for WITH_REPORTS; a null argument fails here with a NullPointerException.
		mWithReports = fetchReports.equals(FetchReports.WITH_REPORTS);
	}

	public void searchForPriorOrders(String patientPid, boolean withNoPatientRole, CompositeCallListener searchResultListener) {
		EventQueueUtilities.ensureEventDispatcherThread();
		// The previous controller is cancelled before the field is overwritten; once replaced, it
		// could no longer be reached to be cancelled.
		stopCurrentSearch();
		CompositeCancellable compositeCancellable = new CompositeCancellable();
		mCompositeTaskController = new BasicCompositeTaskController(compositeCancellable,
				searchResultListener, Invoker.EVENT_THREAD_INVOKER);


		PriorOrderSearcherCallable task = new PriorOrderSearcherCallable(
				patientPid,
				withNoPatientRole,
				mCompositeTaskController,
				mWithReports,
				mWorklistDataService);
		// The runnable gets the same controller as the task, so errors and completion are reported
		// to this search's listener.
		CallableUtilities.getUnderlyingThreadCache().execute(new WrappedRunnable(task, mCompositeTaskController));
	}

	public void stopCurrentSearch() {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (mCompositeTaskController != null) {
			mCompositeTaskController.cancel();
		}
	}

	public static class WrappedRunnable implements Runnable {
		private final Callable mCallable;
		private final BasicCompositeTaskController mCompositeTaskController;

		public WrappedRunnable(Callable callable, BasicCompositeTaskController compositeTaskController) {
			mCallable = callable;
			mCompositeTaskController = compositeTaskController;
		}

		@Override
		public void run() {
			try {
				mCallable.call();
			} catch (Exception e) {
				// Exceptions are recorded on the controller under GLOBAL_CONTEXT instead of
				// escaping to the pool thread.
				mCompositeTaskController.addPartialException(e, PriorOrdersSearcherContext.GLOBAL_CONTEXT);
			} finally {
				// In finally so completion is reported whether the call returned normally or
				// threw.
				mCompositeTaskController.finished();
			}
		}
	}
}

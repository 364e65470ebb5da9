package com.syrobex.rwl.dataservice.live;

import DataModels.SearchFramework.MatchResult;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Return result of the query by patient id.
 */
public class PatientIdQueryResult {

	/**
	 * The maximum time we're willing to wait for query result (in milli-seconds).
	 */
	private static final long MAX_QUERY_ORDER_WAIT_TIME = 60000;
	/**
	 * Counted down once by either setResult or setException; after that, every getResult call
	 * returns at once.
	 */
	private final CountDownLatch mSignalResultReady;
	private MatchResult mResult;
	private final String mPatientId;
	private ServiceException mServiceException;

	public PatientIdQueryResult(final String patientId)  {
		this.mPatientId = patientId;
		mSignalResultReady = new CountDownLatch(1);
	}

	public String getPatientId() {
		return mPatientId;
	}


	public void setResult(final MatchResult result) {
		// Throws if the result's match belongs to another patient id, so a result is never cached
		// under the wrong patient.
		if (!mPatientId.equals(WorklistSearchUtilities.getQueryPatientId(result.getMatch()))) {
			throw new IllegalStateException("Trying to set query result of PatientId " +
					WorklistSearchUtilities.getQueryPatientId(result.getMatch()) +
					" into the wrong PatientId cache " + mPatientId);
		}
		mResult = result;
		mSignalResultReady.countDown();
	}

	public void setException(final ServiceException exception) {
		mServiceException = exception;
		mSignalResultReady.countDown();
	}

	/**
	 * Return the results. If the results are not ready yet, then (1) wait until either the
	 * results are ready or we timeout (2) if there is an exception thrown from result creation,
	 * throw it (3) return the results.
	 *
	 * @return the query result
	 * @throws ServiceException on timeout, interruption or when the query failed
	 */
	public MatchResult getResult()
			throws ServiceException {
		try {
			// Wait until either a result or an exception has been set.
			if (!waitForResult(MAX_QUERY_ORDER_WAIT_TIME, TimeUnit.MILLISECONDS)) {
				throw new ServiceException("Timeout waiting for " +
							" for orders of patient " + getPatientId());
			}

			// Reading these fields after the latch await is safe: countDown happens-before a
			// successful await returns, so values written before countDown are visible.
			if (mServiceException != null) {
				throw mServiceException;
			}

			return mResult;
		} catch (InterruptedException e) {
			// thread interrupted
			throw new ServiceException("Interrupted while waiting for orders of patient "
					+ getPatientId(), e);
		}
	}

	private boolean waitForResult(final long timeout, final TimeUnit units) throws InterruptedException {
		return mSignalResultReady.await(timeout, units);
	}

	public boolean isResultReady() {
		return mSignalResultReady.getCount() == 0;
	}

}

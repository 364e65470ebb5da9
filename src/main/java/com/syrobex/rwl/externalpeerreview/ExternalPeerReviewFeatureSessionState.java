/*
 * Holds the external peer-review state for one session. The constructor builds the service wrapper
 * from the session's base URL, user and session-id tracker, creates the worklist, and then starts
 * an asynchronous login. A successful login stores the session info, and a non-null value is what
 * makes isFeatureAvailable true. A failed login clears the session info and disables the worklist.
 * close only acts when logged in: it closes the worklist and then starts an asynchronous logout.
 */
package com.syrobex.rwl.externalpeerreview;

import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.externalpeerreviewservice.lib.ExternalPeerReviewService1;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.concurrent.Callable;

public class ExternalPeerReviewFeatureSessionState extends InteleWorklistFeatureSessionState {

	private final SessionInfoProvider mSessionInfoProvider;
	private final ExternalPeerReviewService1 mPeerReviewService1;
	private final SiteConfiguration mSiteConfiguration;
	private final String mReviewerRisId;
	private final LocalOrderStateTracker mLocalOrderStateTracker;
	private final ExternalPeerReviewWorklist mExternalPeerReviewWorklist;
	/**
	 * Stays null until login succeeds and is set back to null if login fails.
	 */
	private PeerReviewSessionInfo mPeerReviewSessionInfo = null;

	public ExternalPeerReviewFeatureSessionState(SessionInfoProvider sessionInfoProvider,
			SiteConfiguration siteConfiguration, String reviewerRisId, LocalOrderStateTracker localOrderStateTracker) {

		mSessionInfoProvider = sessionInfoProvider;
		mSiteConfiguration = siteConfiguration;
		mReviewerRisId = reviewerRisId;
		mLocalOrderStateTracker = localOrderStateTracker;
		mPeerReviewService1 = new ExternalPeerReviewServiceWrapper(sessionInfoProvider.getBaseUrl(),
				sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionIdTracker());
		// The worklist is created before login starts, so it exists even when login fails; in that
		// case the failure handler disables it.
		mExternalPeerReviewWorklist = new ExternalPeerReviewWorklist(this);
		// This runs last so that every field, including the worklist the failure handler uses, is
		// assigned before a callback can run.
		loginToPeerReviewAsync();
	}

	@Override
	public void close() {
		// Before login completes, or after it fails, close does nothing: the worklist is not
		// closed and no logout is sent.
		if (!isFeatureAvailable()) {
			return;
		}
		getExternalPeerReviewWorklist().close();
		CallAdapter callAdapter = new CallAdapter() {
			@Override
			public void handleException(Exception e) {
				DebugUtilities.printException("Error while logging out Peer Review System", e);
			}
		};

		// close returns without waiting for the logout, and a logout error is only logged.
		CallableUtilities.execute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				DebugUtilities.printTrace("Log out External Peer Review system ");
				long start = System.currentTimeMillis();
				// Logs out the session returned by the earlier login.
				getPeerReviewService1().logout(mPeerReviewSessionInfo);
				DebugManager.getDefault().printTrace(
						">> Logging out External Peer Review system " + " took: "
								+ (System.currentTimeMillis() - start) + " ms.");
				return true;
			}
		}, callAdapter, Invoker.EVENT_THREAD_INVOKER);
	}

	public SessionInfoProvider getSessionInfoProvider() {
		return mSessionInfoProvider;
	}

	public boolean isFeatureAvailable() {
		// Returns false both while login is still in progress and after it has failed.
		return mPeerReviewSessionInfo != null;
	}

	public PeerReviewSessionInfo getPeerReviewSessionInfo() {
		return mPeerReviewSessionInfo;
	}

	public LocalOrderStateTracker getLocalOrderStateTracker() {
		return mLocalOrderStateTracker;
	}

	public ExternalPeerReviewService1 getPeerReviewService1() {
		return mPeerReviewService1;
	}

	public String getExternalPeerReviewSystemUrl() {
		return mSiteConfiguration.getExternalPeerReviewSystemUrl();
	}

	public Hl7OrderStatusConfig getOrderStatusConfig() {
		return mSiteConfiguration.getOrderStatusConfig();
	}

	public String getReviewerRisId() {
		return mReviewerRisId;
	}

	public ExternalPeerReviewWorklist getExternalPeerReviewWorklist() {
		return mExternalPeerReviewWorklist;
	}

	private void loginToPeerReviewAsync() {
		CallableUtilities.execute(new Callable<PeerReviewSessionInfo>() {
			@Override
			public PeerReviewSessionInfo call() throws Exception {
				DebugUtilities.printTrace("Loggin to External Peer Review system ");
				long start = System.currentTimeMillis();
				PeerReviewSessionInfo peerReviewSessionInfo = getPeerReviewService1().login();
				DebugManager.getDefault().printTrace(
						">> Logging to External Peer Review system " + " took: "
								+ (System.currentTimeMillis() - start) + " ms.");
				return peerReviewSessionInfo;
			}
		}, new CallAdapter<PeerReviewSessionInfo>() {
			@Override
			public void handleSuccess(PeerReviewSessionInfo result) {
				mPeerReviewSessionInfo = result;
			}

			@Override
			public void handleException(Exception e) {
				DebugUtilities.printException("Could not login Peer Review System", e);
				// Clears the session explicitly so that isFeatureAvailable reports false.
				mPeerReviewSessionInfo = null;
				mExternalPeerReviewWorklist.disable();
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}
}

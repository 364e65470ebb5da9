/*
 * Keeps one browser launcher per accession number for opening external peer reviews. doPeerReview
 * creates the launcher on first use, navigates only when it is not showing, and then shows it.
 * When a launcher quits, its accession number is reported to the completion listener. close
 * detaches the listeners, closes every launcher and empties the map.
 */
package com.syrobex.rwl.externalpeerreview;

import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.webbrowser.BrowserListener;
import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.rwl.externalpeerreview.ExternalPeerReviewPatientRecordPanelExtender.PeerReviewCompletedListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExternalPeerReviewLaunchManager {

	private final PeerReviewSessionInfo mPeerReviewSessionInfo;
	private final String mExternalPeerReviewUrl;
	private final SessionInfoProvider mSessionInfoProvider;
	/**
	 * Raw map from accession-number string to WebLauncher. Entries are removed only by close, so a
	 * launcher that has quit is reused when the same order is reviewed again.
	 */
	private final Map mLaunchers = new HashMap();
	private final PeerReviewCompletedListener mPeerReviewCompletedListener;

	public ExternalPeerReviewLaunchManager(PeerReviewSessionInfo peerReviewSessionInfo,
			SessionInfoProvider sessionInfoProvider, String externalPeerReviewUrl,
			PeerReviewCompletedListener peerReviewCompletedListener) {
		mPeerReviewSessionInfo = peerReviewSessionInfo;
		mSessionInfoProvider = sessionInfoProvider;
		mExternalPeerReviewUrl = externalPeerReviewUrl;
		mPeerReviewCompletedListener = peerReviewCompletedListener;
	}

	public void close() {
		for (WebLauncher launcher : (Collection<WebLauncher>) mLaunchers.values()) {
			// The listener is removed first, so the quit callback that marks a review done is no
			// longer attached when the launcher is closed here.
			launcher.removeBrowserListener();
			launcher.close();
		}
		mLaunchers.clear();
	}

	public void doPeerReview(String accessionNumber, String patientId) {
		ensureWebLauncherInitialized(accessionNumber);
		WebLauncher launcher = (WebLauncher) mLaunchers.get(accessionNumber);
		// A launcher that is already visible is only shown again, not reloaded, so an open review
		// is not restarted.
		if (!launcher.isVisible()) {
			DebugUtilities.printTrace("Launch Peer Review for order Acc# " + accessionNumber);
			sendRequest(launcher, accessionNumber, patientId);
		}
		launcher.setVisible(true);
	}

	private void sendRequest(WebLauncher webLauncher, String accessionNumber, String patientId) {
		try {
			webLauncher.navigate(ExternalPeerReviewUtils.buildPeerReviewUrl(mSessionInfoProvider.getBaseUrl(),
					mExternalPeerReviewUrl, mPeerReviewSessionInfo, patientId, accessionNumber));
		} catch (Exception e) {
			DebugUtilities.printException("Error Launching Peer Review for order Acc# " + accessionNumber, e);
		}
	}

	private void ensureWebLauncherInitialized(final String accessionNumber) {
		// A second call for the same accession number reuses the existing launcher.
		if (mLaunchers.get(accessionNumber) != null) {
			return;
		}
		WebLauncher launcher = ExternalPeerReviewUtils.createWebLauncher();
		launcher.setBrowserListener(new BrowserListener() {
			public void documentComplete() {
			}

			public void navigatedUrl(String url) {
			}

			// Closing the browser counts as the review being finished, whether it was completed or
			// skipped.
			public void quit() {
				DebugUtilities.printTrace("Detect Peer Review Closed for order Acc# " + accessionNumber
						+ ". Assuming Peer Review done or skipped and removing required flag");
				mPeerReviewCompletedListener.PeerReviewDone(accessionNumber);
			}
		});
		mLaunchers.put(accessionNumber, launcher);
	}
}

/*
 * Static helpers for the browser-based peer review. They build the single-review URL and the
 * worklist URL from a base URL, a system name and the peer review session, build a three-choice
 * close command for one review, and pick a web launcher for the platform.
 */
package com.syrobex.rwl.externalpeerreview;

import HttpUtilities.UriBuilder;

import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.lib.desktoputilities.workflow.ReadyToCloseCommand;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.WebLauncherDesktop;
import com.syrobex.lib.webbrowser.WebLauncherInternetExplorer;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.tools.lib.PlatformUtilities;

import java.net.URL;

public class ExternalPeerReviewUtils {
    /**
     * Query parameter names shared by both URL builders; renaming any of them changes the query
     * string of every URL built here.
     */
    private static final String ACTION_PARAMETER = "action";
    private static final String USERNAME_PARAMETER = "username";
    private static final String PR_SESSION_ID_PARAMETER = "sessionId";
    private static final String ACCESSION_PARAMETER = "accessionNumber";
    private static final String PATIENT_ID_PARAMETER = "patientId";

    /**
     * Adds action=peerReview, then username, sessionId, accessionNumber and patientId in that
     * order. The arguments come as patientId before accessionNumber, the reverse of
     * getPeerReviewAssignment in the service wrapper.
     */
    public static URL buildPeerReviewUrl(URL baseUrl, String systemName, PeerReviewSessionInfo peerReviewSessionInfo, String patientId, String accessionNumber) throws Exception {
        UriBuilder uriBuilder = new UriBuilder(baseUrl, systemName);

        uriBuilder.addParameter(ACTION_PARAMETER, "peerReview");
        uriBuilder.addParameter(USERNAME_PARAMETER, peerReviewSessionInfo.getUsername());
        uriBuilder.addParameter(PR_SESSION_ID_PARAMETER, peerReviewSessionInfo.getSessionId());
        uriBuilder.addParameter(ACCESSION_PARAMETER, accessionNumber);
        uriBuilder.addParameter(PATIENT_ID_PARAMETER, patientId);

        // The query holds the session id, so only the path is traced
        DebugUtilities.printTrace(" ===> Peer Review URL =  " + uriBuilder.getUrl().getPath());

        return uriBuilder.getUrl();
    }

    /**
     * Same as buildPeerReviewUrl but with action=peerReviewWorklist and no accession or patient
     * parameters.
     */
    public static URL buildPeerReviewWorklistUrl(URL baseUrl, String systemName, PeerReviewSessionInfo peerReviewSessionInfo) throws Exception {
        UriBuilder uriBuilder = new UriBuilder(baseUrl, systemName);

        uriBuilder.addParameter(ACTION_PARAMETER, "peerReviewWorklist");
        uriBuilder.addParameter(USERNAME_PARAMETER, peerReviewSessionInfo.getUsername());
        uriBuilder.addParameter(PR_SESSION_ID_PARAMETER, peerReviewSessionInfo.getSessionId());

        // The query holds the session id, so only the path is traced
        DebugUtilities.printTrace(" ===> Peer Review Worklist URL =  " + uriBuilder.getUrl().getPath());

        return uriBuilder.getUrl();
    }

    /**
     * Returns a command whose labels are Skip Peer Review, Open Peer Review and Cancel. close and
     * cancel only trace, while cancelWithAction acts on the review's accession number and patient
     * id.
     */
    public static ReadyToCloseCommand getReadyToCloseCommand(final ExternalPeerReview peerReview,
            final ExternalPeerReviewLaunchManager launchManager, final PatientOrderTableInterface patientOrderTableInterface) {
        return new ReadyToCloseCommand() {
            @Override
            public void close() {
                DebugUtilities.printTrace("Skip the current peer review Acc# " + peerReview.getAccessionNumber());
            }

            @Override
            public void cancelWithAction() {
                DebugUtilities.printTrace("Open peer review for Acc# " + peerReview.getAccessionNumber());
                // The order is selected in the patient order table before the launch manager
                // starts the review, so the table shows the order being reviewed.
                patientOrderTableInterface.selectWorklistOrder(peerReview.getAccessionNumber());
                launchManager.doPeerReview(peerReview.getAccessionNumber(), peerReview.getPatientId());
            }

            @Override
            public void cancel() {
                DebugUtilities.printTrace("Cancel close peer review for Acc# " + peerReview.getAccessionNumber());
            }

            @Override
            public String[] getDialogOptionLabels() {
                return new String[]{"Skip Peer Review", "Open Peer Review", "Cancel"};
            }
        };
    }

    /**
     * On Windows the Internet Explorer launcher is used only if it reports itself available, and
     * the null launcher is returned otherwise. On other platforms the desktop launcher is returned
     * with no availability check.
     */
    public static WebLauncher createWebLauncher() {
        if (PlatformUtilities.isWindows()) {
            WebLauncher webLauncher = new WebLauncherInternetExplorer();
            if (webLauncher.isAvailable()) {
                return webLauncher;
            }

            return WebLauncher.NULL_WEB_LAUNCHER;

        } else {
            return new WebLauncherDesktop();
        }
    }
}

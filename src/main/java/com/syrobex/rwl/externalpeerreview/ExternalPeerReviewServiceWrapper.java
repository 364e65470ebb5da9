/*
 * Implements the peer review service by handing every call to a newly built client made from the
 * stored base URL, the stored username and the session id current at call time. No client is kept
 * between calls, so login, logout, getPeerReviewQuota and getPeerReviewAssignment each build their
 * own. The last three take a PeerReviewSessionInfo, such as the one login returns.
 */
package com.syrobex.rwl.externalpeerreview;

import com.syrobex.datamodels.externalpeerreview.PeerReviewAssignment;
import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;
import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.externalpeerreviewservice.lib.ExternalPeerReviewClient;
import com.syrobex.externalpeerreviewservice.lib.ExternalPeerReviewService1;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.net.URL;

public class ExternalPeerReviewServiceWrapper implements ExternalPeerReviewService1 {
    private final URL mBaseUrl;
    private final String mUsername;
    private final SessionIdProvider mSessionIdProvider;

    public ExternalPeerReviewServiceWrapper(URL baseUrl, String username, SessionIdProvider sessionIdProvider) {
        mBaseUrl = baseUrl;
        mUsername = username;
        mSessionIdProvider = sessionIdProvider;
    }

    @Override
    public PeerReviewSessionInfo login() throws ServiceException {
        PeerReviewSessionInfo peerReviewSessionInfo = createService().login();
        // Only the username is traced, not the whole session info.
        DebugUtilities.printTrace("PeerReviewSessionInfo username = " + peerReviewSessionInfo.getUsername());

        return peerReviewSessionInfo;
    }

    @Override
    public void logout(PeerReviewSessionInfo peerReviewSessionInfo) throws ServiceException {
        createService().logout(peerReviewSessionInfo);
    }

    @Override
    public PeerReviewQuota getPeerReviewQuota(PeerReviewSessionInfo peerReviewSessionInfo) throws ServiceException {
        return createService().getPeerReviewQuota(peerReviewSessionInfo);
    }

    @Override
    public PeerReviewAssignment getPeerReviewAssignment(PeerReviewSessionInfo peerReviewSessionInfo, String accessionNumber, String patientId) throws ServiceException {
        return createService().getPeerReviewAssignment(peerReviewSessionInfo, accessionNumber, patientId);
    }

    /**
     * The session id is read from the provider on each call rather than stored, so a client built
     * later uses whatever id the provider returns at that moment.
     */
    private ExternalPeerReviewService1 createService() throws ServiceException {
        return ExternalPeerReviewClient.createExternalPeerReviewClient(mBaseUrl, mUsername, mSessionIdProvider.getSessionId());
    }
}

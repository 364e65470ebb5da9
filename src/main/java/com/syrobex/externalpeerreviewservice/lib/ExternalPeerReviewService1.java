/*
 * Remote peer review interface: login returns a PeerReviewSessionInfo, and logout,
 * getPeerReviewQuota and getPeerReviewAssignment each take one, the last also with a session id
 * and a case URL; every method may throw ServiceException.
 */
package com.syrobex.externalpeerreviewservice.lib;

import com.syrobex.datamodels.externalpeerreview.PeerReviewAssignment;
import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;
import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface ExternalPeerReviewService1 {
    public PeerReviewSessionInfo login() throws ServiceException;

    public void logout(PeerReviewSessionInfo sessionInfo) throws ServiceException;

    public PeerReviewQuota getPeerReviewQuota(PeerReviewSessionInfo sessionInfo) throws ServiceException;

    public PeerReviewAssignment getPeerReviewAssignment(PeerReviewSessionInfo sessionInfo, String sessionId, String caseUrl) throws ServiceException;

}

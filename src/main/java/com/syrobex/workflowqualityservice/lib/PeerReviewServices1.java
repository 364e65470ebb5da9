/*
 * Declares the version 1 peer review calls: checking for a review by accession number, and
 * submitting one, which returns a PeerReview.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface PeerReviewServices1 {
    boolean hasPeerReview(String accessionNumber) throws ServiceException;
    PeerReview submitPeerReview(PeerReview peerReview) throws ServiceException;
}

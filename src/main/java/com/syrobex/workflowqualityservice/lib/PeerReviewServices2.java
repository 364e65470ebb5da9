/*
 * Adds two calls, getAllOpinions and getAllActions, on top of version 1; both return raw, untyped
 * Collections.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;

public interface PeerReviewServices2 extends PeerReviewServices1 {
    Collection getAllOpinions() throws ServiceException;
    Collection getAllActions() throws ServiceException;
}

/*
 * Adds two calls, getAllQualityIssues and getAllActions, on top of version 1; both return raw,
 * untyped Collections.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;

public interface TechReviewServices2 extends TechReviewServices1 {
    Collection getAllQualityIssues() throws ServiceException;
    Collection getAllActions() throws ServiceException;
}

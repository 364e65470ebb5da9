/*
 * Declares the version 1 tech review calls: checking for a review by accession number, and
 * submitting one, which returns a TechReview.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface TechReviewServices1 {
    boolean hasTechReview(String accessionNumber) throws ServiceException;
    TechReview submitTechReview(TechReview techReview) throws ServiceException;
}

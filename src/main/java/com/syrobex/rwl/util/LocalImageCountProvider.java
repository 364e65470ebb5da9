/*
 * Looks up image counts for a set of orders or for one order; either lookup may throw
 * FeatureUnavailableException.
 */
package com.syrobex.rwl.util;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.worklist.workflow.FeatureUnavailableException;

import java.util.Map;
import java.util.Set;

public interface LocalImageCountProvider {

    /**
     * Negative sentinel named for a failed count.
     */
    static final int IMAGE_COUNT_ERROR = -1;
    
    Map getImageCounts(Set orders) throws FeatureUnavailableException;
    
    Integer getImageCount(WorklistOrder order) throws FeatureUnavailableException;
    
}

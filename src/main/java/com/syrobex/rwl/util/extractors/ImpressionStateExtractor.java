/*
 * Classifies an order by its impression list. A missing or empty list gives NONE, any impression
 * flagged as an alert gives IMPRESSION_DISCREPANCY, and anything else gives IMPRESSION.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.ImpressionState;

import java.util.List;

public class ImpressionStateExtractor implements WorklistOrderComparableExtractor {

    @Override
    public ImpressionState extractValue(WorklistOrder worklistOrder) {
        List<WorklistImpression> impressions = (List<WorklistImpression>)worklistOrder.getProperty(
                WorklistOrder.ImpressionList);
        if (impressions == null || impressions.isEmpty()) {
            return ImpressionState.NONE;
        }
        // The loop returns at the first alert, so one alerting impression outweighs any number of
        // normal ones.
        for (WorklistImpression impression : impressions) {
            if (impression.isAlert()) {
                return ImpressionState.IMPRESSION_DISCREPANCY;
            }
        }
        return ImpressionState.IMPRESSION;
    }
}

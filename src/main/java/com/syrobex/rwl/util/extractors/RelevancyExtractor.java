/*
 * Supplies a sortable relevance flag for each worklist order by asking the patient orders model,
 * after the inherited default casts generic input to WorklistOrder.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.PatientOrdersModel;

public class RelevancyExtractor implements WorklistOrderComparableExtractor {

    private final PatientOrdersModel mPureModel;

    /**
     * Reads each order's relevancy from the given patient orders model.
     */
    public RelevancyExtractor(PatientOrdersModel pureModel) {
        mPureModel = pureModel;
    }

    /**
     * Boolean is Comparable, so it satisfies the narrowed return type; in ascending order false
     * sorts before true.
     */
    @Override
    public Boolean extractValue(WorklistOrder order) {
        return mPureModel.isRelevant(order);
    }

}

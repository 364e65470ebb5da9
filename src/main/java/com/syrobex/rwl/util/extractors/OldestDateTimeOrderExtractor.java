/*
 * Returns the oldest value of a chosen scheduled-procedure-step date property for an order. It
 * passes the order and the property given at construction to WorklistOrderUtils.extractOldestDate.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep.ScheduledProcedureStepProperty;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;

import java.util.Date;

public class OldestDateTimeOrderExtractor implements WorklistOrderComparableExtractor {

    private final ScheduledProcedureStepProperty mDateProperty;

    public OldestDateTimeOrderExtractor(ScheduledProcedureStepProperty dateProperty) {
        mDateProperty = dateProperty;
    }

    @Override
    public Date extractValue(WorklistOrder worklistOrder) {
        return WorklistOrderUtils.extractOldestDate(worklistOrder, mDateProperty);
    }
}

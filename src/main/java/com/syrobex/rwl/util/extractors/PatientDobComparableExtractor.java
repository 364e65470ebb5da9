/*
 * Returns the patient's date of birth for an order, as read by
 * WorklistOrderUtils.extractPatientDateOfBirth.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;

public class PatientDobComparableExtractor implements WorklistOrderComparableExtractor {

    @Override
    public Comparable extractValue(WorklistOrder worklistOrder) {
        return WorklistOrderUtils.extractPatientDateOfBirth(worklistOrder);
    }
}

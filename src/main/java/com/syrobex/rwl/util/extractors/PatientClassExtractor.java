/*
 * Maps an order's patient class name to a WorklistPropertyKey through the mapping given at
 * construction.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;

import java.util.Map;

public class PatientClassExtractor implements WorklistOrderComparableExtractor {

    private final Map mPatientLocationMapping;

    public PatientClassExtractor(Map patientLocationMapping) {
        mPatientLocationMapping = patientLocationMapping;
    }

    @Override
    public WorklistPropertyKey extractValue(WorklistOrder worklistOrder) {
        // An order with no patient, or a patient with no class name, gives null.
        if (worklistOrder.getPatient() == null) {
            return null;
        }
        String patientClassName = (String)worklistOrder.getPatient().getProperty(WorklistPatient.PatientClass);
        if (patientClassName == null) {
            return null;
        }
        WorklistPropertyKey patientClass = (WorklistPropertyKey)mPatientLocationMapping.get(patientClassName);
        // A name missing from the mapping is not dropped: it is wrapped in an unknown key built
        // from the name itself, so the raw name is kept.
        if (patientClass == null && patientClassName != null) {
            return WorklistPropertyKey.buildUnknownWorklistPropertyKey(patientClassName);
        }
        return patientClass;
    }
}

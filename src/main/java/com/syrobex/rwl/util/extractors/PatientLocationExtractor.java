/*
 * Turns an order's patient location department into a sortable value: it uses the injected map's
 * entry for that department when one exists and is not blank, and otherwise keeps the raw
 * department.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;

import java.util.Map;

public class PatientLocationExtractor implements WorklistOrderComparableExtractor {

    /**
     * Maps department strings to display strings; the lookup result is cast to String, so its
     * values must be Strings.
     */
    private final Map mPatientLocationMapping;

    public PatientLocationExtractor(Map patientLocationMapping) {
        mPatientLocationMapping = patientLocationMapping;
    }

    @Override
    public Comparable extractValue(WorklistOrder order) {
        if (order.getPatient() == null) {
            return null;
        }
        String department = (String) order.getPatient().getProperty(WorklistPatient.PatientLocationDepartment);
        String mappedDepartment = (String) mPatientLocationMapping.get(department);
        // If the department "Ward 3" has no entry or a blank entry, the result is "Ward 3" itself;
        // a non-blank mapped value always wins.
        return StringCheck.isStringBlank(mappedDepartment) ? department : mappedDepartment;
    }
}

/*
 * Produces the patient's name as a title-cased string for table sorting; the instance method
 * delegates to static helpers that can also be called directly.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

public class PatientNameExtractor implements WorklistOrderComparableExtractor {

    @Override
    public Comparable extractValue(WorklistOrder order) {
        return extractPatientName(order);
    }

    /**
     * Returns null when the order has no patient or the patient has no PatientName value;
     * otherwise it returns the title-cased name.
     */
    public static String extractPatientName(WorklistOrder order) {
        if (order.getPatient() == null) {
            return null;
        }
        // The cast requires the PatientName property to hold a WorklistPersonName.
        return formatWorklistPersonName((WorklistPersonName)order.getPatient().getProperty(WorklistPatient.PatientName));
    }

    public static String formatWorklistPersonName(WorklistPersonName name) {
        if (name == null) {
            return null;
        }
        return ExtractorUtilities.toTitleCase(name);
    }

}

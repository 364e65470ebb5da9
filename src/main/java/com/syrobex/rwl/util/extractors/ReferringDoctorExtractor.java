/*
 * Builds a label from the order's referring doctor name and id, in the form "Name - id".
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

public class ReferringDoctorExtractor implements WorklistOrderComparableExtractor {

    @Override
    public Comparable extractValue(WorklistOrder order) {
        WorklistPersonName referringDoctor = (WorklistPersonName) order.getProperty(WorklistOrder.ReferringDoctor);
        String referringDoctorId = (String) order.getProperty(WorklistOrder.ReferringDoctorId);
        // Returns null only when both the name and the id are missing; either one alone still
        // gives a value.
        if (referringDoctor == null && referringDoctorId == null) {
            return null;
        }
        // With no name but id "42", the result is " - 42". With a name and no id, it is just the
        // name with its middle initial.
        String value = referringDoctor == null ? "" : ExtractorUtilities.toTitleCaseWithMiddleInitial(referringDoctor);
        if (referringDoctorId != null) {
            value += " - " + referringDoctorId;
        }
        return value;
    }

}

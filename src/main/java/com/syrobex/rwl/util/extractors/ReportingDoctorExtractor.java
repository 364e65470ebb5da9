/*
 * Lists an order's reporting doctors as title-cased names joined with " | ". Each distinct
 * non-null ReportingDoctor value across the requested procedures appears once.
 */
package com.syrobex.rwl.util.extractors;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.Collection;

import org.apache.commons.collections.Transformer;

public class ReportingDoctorExtractor implements WorklistOrderComparableExtractor {

    @Override
    public String extractValue(WorklistOrder order) {
        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null || requestedProcedures.size() == 0) {
            // Returns an empty string, not null, when the procedure list is missing or empty.
            return "";
        }
        // Duplicates are removed on the WorklistPersonName values before formatting. The anonymous
        // Transformer then casts each value and title-cases it, so the property must hold
        // WorklistPersonName objects.
        Collection reportingDoctors = CollectionUtilities.collect(ExtractorUtilities.collectNonNullDistinctValues(
                                        WorklistRequestedProcedure.ReportingDoctor, requestedProcedures),
                                new Transformer() {
                                    @Override
                                    public Object transform(Object o) {
                                        return ExtractorUtilities.toTitleCase((WorklistPersonName) o);
                                    }
                                });
        // Two doctors give "Name A | Name B"; a single doctor has no separator.
        return StringJoin.collectionJoin(reportingDoctors, " | ");
    }

}

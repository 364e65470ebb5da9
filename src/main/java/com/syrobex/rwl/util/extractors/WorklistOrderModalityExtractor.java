/*
 * Lists the distinct modalities of an order. It walks each requested procedure's scheduled
 * procedure steps, adds every non-blank Modality value, trimmed, to a set, and joins the set with
 * ", ". The set builder is public static, so callers can use the set itself.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class WorklistOrderModalityExtractor implements WorklistOrderExtractor {

    @Override
    public String extractValue(WorklistOrder order) {
        return extractModalityString(order);
    }

    public static String extractModalityString(WorklistOrder order) {
        Set modalities = extractAllUniqueModalities(order);
        if (modalities == null) {
            // A null from the set builder passes straight through as the result.
            return null;
        }
        return StringJoin.collectionJoin(modalities, ", ");
    }

    public static Set extractAllUniqueModalities(WorklistOrder order) {
        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null || requestedProcedures.size() == 0) {
            // Returns null, not an empty set, for a missing or empty procedure list. Steps that
            // have no modality produce an empty set instead.
            return null;
        }
        // The HashSet gives no defined order, so the joined text may read "CT, MR" or "MR, CT".
        Set modalities = new HashSet();
        for (Iterator rpIter = requestedProcedures.iterator(); rpIter.hasNext();) {
            WorklistRequestedProcedure requestedProcedure = (WorklistRequestedProcedure) rpIter.next();
            // Each procedure must supply a non-null steps collection, or iterating it throws
            // NullPointerException.
            for (Iterator spsIter = requestedProcedure.getScheduledProcedureSteps().iterator(); spsIter.hasNext();) {
                WorklistScheduledProcedureStep scheduledProcedureStep = (WorklistScheduledProcedureStep) spsIter.next();
                String modality = (String) scheduledProcedureStep.getProperty(WorklistScheduledProcedureStep.Modality);
                if (!StringUtils.isBlank(modality)) {
                    // Trimming before adding merges "CT " and "CT" into one entry.
                    modalities.add(modality.trim());
                }
            }
        }
        return modalities;
    }

}

/*
 * Gathers one scheduled-procedure-step property across all steps of all requested procedures of an
 * order. It merges the distinct values into one set and joins them with a per-instance separator,
 * ", " by default. Steps are visited procedure by procedure.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ScheduledProcedureStepPropertyOrderExtractor implements WorklistOrderComparableExtractor {

    private static final String COMMA_SEPARATOR = ", ";

    private final ModelProperty mModelProperty;
    /**
     * The separator placed between joined values, fixed when the extractor is built.
     */
    private final String mValueSeparator;

    public ScheduledProcedureStepPropertyOrderExtractor(WorklistScheduledProcedureStep.ScheduledProcedureStepProperty modelProperty) {
        this(modelProperty, COMMA_SEPARATOR);
    }

    public ScheduledProcedureStepPropertyOrderExtractor(WorklistScheduledProcedureStep.ScheduledProcedureStepProperty modelProperty, String valueSeparator) {
        mModelProperty = modelProperty;
        mValueSeparator = valueSeparator;
    }

    @Override
    public String extractValue(WorklistOrder order) {
        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null) {
            // Returns null when the order has no procedure collection; an empty collection gives
            // the join of an empty set.
            return null;
        }
        // The HashSet removes duplicates across procedures but has no defined order, so the joined
        // text may list values in any order.
        Set accumulation = new HashSet();
        for (Iterator rpIter = requestedProcedures.iterator(); rpIter.hasNext();) {
            WorklistRequestedProcedure requestedProcedure = (WorklistRequestedProcedure) rpIter.next();
            Collection scheduledProcedureSteps = requestedProcedure.getScheduledProcedureSteps();
            // Duplicates within one procedure are removed by the helper's set, and duplicates
            // across procedures by the outer set. A value "CT" that appears in two procedures is
            // listed once.
            accumulation.addAll(ExtractorUtilities.collectNonNullDistinctValues(mModelProperty, scheduledProcedureSteps));
        }
        return StringJoin.collectionJoin(accumulation, mValueSeparator);
    }

}

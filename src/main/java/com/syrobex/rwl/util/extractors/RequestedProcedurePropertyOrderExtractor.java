/*
 * Collects one requested-procedure property from every procedure of an order as distinct non-null
 * values, optionally reversed. It either returns that collection or joins it with ", " for
 * display. The dictation-date and report-panel extractors reuse extractValues and extractValue.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class RequestedProcedurePropertyOrderExtractor implements WorklistOrderComparableExtractor {

    /**
     * When true, extractValues returns the distinct values in the opposite of first-seen order.
     */
    private final boolean mReverse;
    private final ModelProperty mModelProperty;

    public RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.RequestedProcedureProperty modelProperty) {
        mModelProperty = modelProperty;
        // The one-argument constructor keeps first-seen order.
        mReverse = false;
    }

    public RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.RequestedProcedureProperty modelProperty, boolean reverse) {
        mModelProperty = modelProperty;
        mReverse = reverse;
    }

    @Override
    public Comparable extractValue(WorklistOrder order) {
        Collection accumulation = extractValues(order);
        if (accumulation == null) {
            // Returns null only when the order has no procedure collection. Procedures without
            // values still reach the join, with an empty collection.
            return null;
        }
        return StringJoin.collectionJoin(accumulation, ", ");
    }

    public Collection extractValues(WorklistOrder order) {
        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null) {
            return null;
        }
        // The LinkedHashSet keeps first-seen order, so procedures with values "a", "b", "a" give
        // [a, b].
        LinkedHashSet accumulation = ExtractorUtilities.collectNonNullDistinctValues(mModelProperty, requestedProcedures);
        if (mReverse) {
            // The set is copied into a list because a LinkedHashSet cannot be reversed in place.
            // [a, b] becomes [b, a], and callers then receive a List rather than a set.
            List reverse = new ArrayList(accumulation);
            Collections.reverse(reverse);
            return reverse;
        }
        return accumulation;
    }

}

/*
 * Adapts the generic ComparableExtractor to WorklistOrder: implementors write only the typed
 * method, and the Object overload casts its argument and forwards to it.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public interface WorklistOrderComparableExtractor extends ComparableExtractor {

    public Comparable extractValue(WorklistOrder order);

    default Comparable extractValue(Object order) {
        // Any argument that is not a WorklistOrder throws ClassCastException here.
        return extractValue((WorklistOrder) order);
    }

}

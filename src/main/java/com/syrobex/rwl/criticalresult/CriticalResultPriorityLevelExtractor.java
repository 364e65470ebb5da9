/*
 * Turns a worklist order into a sortable priority-level text for a table column. It looks up the
 * order's result communication through the inherited provider lookup and formats its level, or
 * returns "?" when there is none.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class CriticalResultPriorityLevelExtractor extends ResultCommunicationExtractor implements ComparableExtractor {

    public CriticalResultPriorityLevelExtractor(CriticalResultProvider provider) {
        super(provider);
    }

    public Comparable extractValue(WorklistOrder order) {
        ResultCommunication critical = getResultCommunication(order);
        if (critical == null) {
            return "?";
        }
        return CriticalResultUtilities.formatPriorityLevel(critical.getLevel());
    }

    /**
     * Untyped entry point required by ComparableExtractor; an argument that is not a WorklistOrder
     * throws ClassCastException.
     */
    @Override
    public Comparable extractValue(Object order) {
        return extractValue((WorklistOrder) order);
    }

}

/*
 * Turns a worklist order into a sortable status label for a table column. It finds the order's
 * result communication through the inherited provider lookup and maps its status to display text.
 * When the order has none, it returns the label supplied to the constructor.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class CriticalResultStatusExtractor extends ResultCommunicationExtractor implements ComparableExtractor {

    private final String mLabelNoCriticalResultFound;

    public CriticalResultStatusExtractor(CriticalResultProvider provider, String labelNoCriticalResultFound) {
        super(provider);
        mLabelNoCriticalResultFound = labelNoCriticalResultFound;
    }

    public Comparable extractValue(WorklistOrder order) {
        ResultCommunication critical = getResultCommunication(order);
        if (critical == null) {
            return mLabelNoCriticalResultFound;
        }
        return CriticalResultUtilities.formatStatus(critical);
    }

    @Override
    public Comparable extractValue(Object order) {
        return extractValue((WorklistOrder) order);
    }

}

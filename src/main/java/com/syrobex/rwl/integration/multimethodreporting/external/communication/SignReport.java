/*
 * An IvAction that carries a report string and a workflow item id and, when run against an
 * IvCommunicator, asks it to sign that report for that item.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.io.Serializable;

public class SignReport implements IvAction
{

    private final String mReport;

    /**
     * Kept in external form and null when no id was given; doIt rebuilds the id with
     * fromExternalForm before the call.
     */
    private final Serializable mSerializableniversalItemId;

    public SignReport(final UniversalWorkflowItemId workflowId, final String report)
    {
        mReport = report;
        if (workflowId == null)
        {
            mSerializableniversalItemId = null;
        }
        else
        {
            mSerializableniversalItemId = workflowId.toExternalForm();
        }
    }

    public Void doIt(final IvCommunicator ivCommunicator) throws Throwable
    {
        ivCommunicator.signReport(UniversalWorkflowItemId.fromExternalForm(mSerializableniversalItemId), mReport);
        return null;
    }

}

/*
 * An action that carries a workflow item id and, when run with a reporting interface, makes that
 * item the current one through setCurrent.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class SetCurrentOrderAction implements ExternalApplicationAction
{

    /**
     * Holds the id in external form rather than the id itself, and is null when the constructor
     * was given null.
     */
    private final Serializable mSerializableUniversalItemId;

    public SetCurrentOrderAction(final UniversalWorkflowItemId workflowId)
    {
        if (workflowId == null)
        {
            mSerializableUniversalItemId = null;
        }
        else
        {
            mSerializableUniversalItemId = workflowId.toExternalForm();
        }
    }

    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws CommunicationException
    {

        // Rebuilds the id from the stored external form before passing it on, so the id object
        // itself is never held by the action.
        multiMethodReportingInterface.setCurrent(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId));

        return null;
    }

}

/*
 * An action that reports to an IvCommunicator that a workflow item's draft has finished loading;
 * it carries the item id in external form and always answers null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.io.Serializable;

public class FinishedLoadingDraft implements IvAction {
    private final Serializable mSerializableUniversalItemId;

    public FinishedLoadingDraft(UniversalWorkflowItemId itemId) {
        // A null id is kept as null rather than failing here.
        mSerializableUniversalItemId = itemId == null ? null : itemId.toExternalForm();
    }

    @Override
    public Serializable doIt(IvCommunicator toCallOn) throws Throwable {

        toCallOn.finishedLoadingDraft(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId));
        return null;
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((IvCommunicator) toCallOn);
    }

}

/*
 * An action that gives an IvCommunicator a workflow item's draft data to save. The id travels in
 * external form and is rebuilt in doIt, and the action answers null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;

import java.io.Serializable;

public class SaveDraft implements IvAction {

    private final Serializable mSerializableUniversalItemId;
    private final MultiMethodDraftData mDraftData;

    public SaveDraft(UniversalWorkflowItemId universalItemId, MultiMethodDraftData draftData) {
        // A null id is stored as null; the draft data is kept as given, without copying.
        mSerializableUniversalItemId = universalItemId == null ? null : universalItemId.toExternalForm();
        mDraftData = draftData;
    }

    @Override
    public Serializable doIt(IvCommunicator toCallOn) throws Throwable {
        toCallOn.saveDraft(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId), mDraftData);
        return null;
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((IvCommunicator) toCallOn);
    }

}

/*
 * An action that passes a workflow item's id and its draft audio file to
 * IvCommunicator.sendToTranscriptionist and answers null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.io.File;
import java.io.Serializable;

public class SendToTranscriptionist implements IvAction {
    private final Serializable mSerializableUniversalItemId;
    private final File mAudioFile;

    public SendToTranscriptionist(UniversalWorkflowItemId universalItemId, File audioFile) {
        mAudioFile = audioFile;
        // A null id is stored as null rather than failing; the File is kept as given and is not
        // checked for existence.
        mSerializableUniversalItemId = universalItemId == null ? null : universalItemId.toExternalForm();
    }

    @Override
    public Serializable doIt(IvCommunicator toCallOn) throws Throwable {
        toCallOn.sendToTranscriptionist(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId), mAudioFile);
        return null;
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((IvCommunicator) toCallOn);
    }

}

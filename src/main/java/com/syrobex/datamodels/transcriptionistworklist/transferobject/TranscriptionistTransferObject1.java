/*
 * Holds a Transcriptionist's username and person name, and readResolve rebuilds a Transcriptionist
 * by passing them to its constructor in username, person-name order.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

public class TranscriptionistTransferObject1 {

    private String mUsername;
    private WorklistPersonName mPersonName;

    public TranscriptionistTransferObject1() {
    }

    public TranscriptionistTransferObject1(Transcriptionist transcriptionist) {
        mUsername = transcriptionist.getUsername();
        mPersonName = transcriptionist.getPersonName();
    }

    public Transcriptionist readResolve() {
        return new Transcriptionist(mUsername, mPersonName);
    }

}

/*
 * Keeps a TranscriptionState as its name and restores it with TranscriptionState.fromString, the
 * same pattern as the dictation type holder in this package.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;

public class TranscriptionStateTransferObject1 {

    private String mName;

    public TranscriptionStateTransferObject1() {
    }

    public TranscriptionStateTransferObject1(TranscriptionState state) {
        mName = state.getName();
    }

    public TranscriptionState readResolve() {
        return TranscriptionState.fromString(mName);
    }

}

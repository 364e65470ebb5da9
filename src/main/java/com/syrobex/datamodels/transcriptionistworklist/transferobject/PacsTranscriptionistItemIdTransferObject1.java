/*
 * Holds a PacsTranscriptionistItemId as its plain id string: the constructor captures getId() and
 * readResolve builds a new id object from that string.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;

public class PacsTranscriptionistItemIdTransferObject1 {

    private String mId;

    public PacsTranscriptionistItemIdTransferObject1() {
    }

    public PacsTranscriptionistItemIdTransferObject1(PacsTranscriptionistItemId pacsTranscriptionistItemId) {
        mId = pacsTranscriptionistItemId.getId();
    }

    public PacsTranscriptionistItemId readResolve() {
        return new PacsTranscriptionistItemId(mId);
    }

}

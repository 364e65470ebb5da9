/*
 * Flattens a PacsAudioId into its PACS key and filename strings, and readResolve passes them back
 * to the PacsAudioId constructor in that same order.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.PacsAudioId;

public class PacsAudioIdTransferObject1 {

    private String mPacsKey;

    private String mFilename;

    public PacsAudioIdTransferObject1() {}

    public PacsAudioIdTransferObject1(PacsAudioId pacsAudioId) {
        mPacsKey = pacsAudioId.getPacsKey();
        mFilename = pacsAudioId.getFilename();
    }

    public PacsAudioId readResolve() {
        return new PacsAudioId(mPacsKey, mFilename);
    }
}

/*
 * Holds the single id string of a PacsDraftId, and readResolve builds a new PacsDraftId from it,
 * or from null after the empty constructor.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.PacsDraftId;

public class PacsDraftIdTransferObject1 {

    private String mId;

    public PacsDraftIdTransferObject1() {}

    public PacsDraftIdTransferObject1(PacsDraftId pacsDraftId) {
        mId = pacsDraftId.getId();
    }

    public PacsDraftId readResolve() {
        return new PacsDraftId(mId);
    }
}

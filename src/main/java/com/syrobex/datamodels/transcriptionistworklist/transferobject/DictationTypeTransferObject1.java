/*
 * Stores a DictationType as its name string and rebuilds it through DictationType.fromString, so
 * only the name is carried.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.DictationType;

public class DictationTypeTransferObject1 {

    private String mName;

    public DictationTypeTransferObject1() {
    }

    public DictationTypeTransferObject1(DictationType dictationType) {
        mName = dictationType.getName();
    }

    public DictationType readResolve() {
        return DictationType.fromString(mName);
    }

}

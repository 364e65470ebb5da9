/*
 * Stores a tech review action taken as its user field name and note, and rebuilds a new
 * TechReviewActionTaken from them.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.TechReviewActionTaken;

public class TechReviewActionTakenTransferObject1 {
    private String mUserFieldName;
    private String mNote;

    public TechReviewActionTakenTransferObject1() {
    }

    public TechReviewActionTakenTransferObject1(TechReviewActionTaken techReviewActionTaken) {
        this.mUserFieldName = techReviewActionTaken.getUserFieldName();
        this.mNote = techReviewActionTaken.getNote();
    }

    public TechReviewActionTaken readResolve() {
        TechReviewActionTaken techReviewActionTaken = new TechReviewActionTaken();
        // setUserFieldName always creates the CustomUserField, so the result has a non-null field
        // even when the stored name is null. Only the name is restored.
        techReviewActionTaken.setUserFieldName(mUserFieldName);
        techReviewActionTaken.setNote(mNote);
        return techReviewActionTaken;
    }

}

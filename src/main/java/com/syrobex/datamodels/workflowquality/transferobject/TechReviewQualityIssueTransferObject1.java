/*
 * Stores a tech review quality issue as its user field name and note, and turns them back into a
 * new TechReviewQualityIssue.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;

public class TechReviewQualityIssueTransferObject1 {
    private String mUserFieldName;
    private String mNote;

    public TechReviewQualityIssueTransferObject1() {
    }

    public TechReviewQualityIssueTransferObject1(TechReviewQualityIssue techReviewQualityIssue) {
        this.mUserFieldName = techReviewQualityIssue.getUserFieldName();
        this.mNote = techReviewQualityIssue.getNote();
    }

    public TechReviewQualityIssue readResolve() {
        TechReviewQualityIssue techReviewQualityIssue = new TechReviewQualityIssue();
        // The new issue always gets a CustomUserField, even for a null name, and that field
        // carries only the name. Its other properties are not restored.
        techReviewQualityIssue.setUserFieldName(mUserFieldName);
        techReviewQualityIssue.setNote(mNote);
        return techReviewQualityIssue;
    }

}

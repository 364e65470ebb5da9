/*
 * Carries a custom user field label as three strings (field name, language and label text) and
 * turns them back into a new CustomUserFieldLabel. The constructor reads the label's getters and
 * readResolve writes the same values through its setters, so both must list the same fields.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.CustomUserFieldLabel;

public class CustomUserFieldLabelTransferObject1 {
    private String mUserFieldName;
    private String mLanguage;
    private String mLabel;

    /**
     * Leaves all fields null, so readResolve then yields a label with a null name, language and
     * text.
     */
    public CustomUserFieldLabelTransferObject1() {
    }

    public CustomUserFieldLabelTransferObject1(CustomUserFieldLabel customUserFieldLabel) {
        this.mUserFieldName = customUserFieldLabel.getUserFieldName();
        this.mLanguage = customUserFieldLabel.getLanguage();
        this.mLabel = customUserFieldLabel.getLabel();
    }

    public CustomUserFieldLabel readResolve() {
        CustomUserFieldLabel customUserFieldLabel = new CustomUserFieldLabel();
        customUserFieldLabel.setUserFieldName(mUserFieldName);
        customUserFieldLabel.setLanguage(mLanguage);
        customUserFieldLabel.setLabel(mLabel);
        return customUserFieldLabel;
    }

}

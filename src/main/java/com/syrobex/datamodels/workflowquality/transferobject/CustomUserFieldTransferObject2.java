/*
 * Flattens a custom user field into flags, a sequence number, an integer type code and a list of
 * labels, and rebuilds a new CustomUserField from them. The type is stored by its code and looked
 * up again through CustomUserFieldType.get, so a missing type stays null in both directions.
 * Labels are taken from the values of the field's label collection and handed back through
 * addAllLabels.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldType;

import java.util.ArrayList;
import java.util.List;

public class CustomUserFieldTransferObject2 {
    private String mName;
    private boolean mIsActive;
    private boolean mIsNoteRequired;
    private int mLayoutSequence;
    private Integer mTypeCode;
    private List mLabels;

    /**
     * With this constructor the flags stay false, the sequence stays 0, and the type code and
     * labels stay null.
     */
    public CustomUserFieldTransferObject2() {
    }

    public CustomUserFieldTransferObject2(CustomUserField customUserField) {
        this.mName = customUserField.getName();
        this.mIsActive = customUserField.isActive();
        this.mIsNoteRequired = customUserField.isNoteRequired();
        this.mLayoutSequence = customUserField.getLayoutSequence();
        this.mTypeCode = getTypeCode(customUserField);
        // Copies the label values into a new list, so labels added to the field later do not reach
        // this object.
        this.mLabels = new ArrayList(customUserField.getLabels().values());
    }

    private Integer getTypeCode(CustomUserField customUserField) {
        CustomUserFieldType customUserFieldType = customUserField.getType();
        // Boxes the code so that a field with no type is kept as null instead of a default number.
        return (customUserFieldType == null) ? null : Integer.valueOf(customUserFieldType.getCode());
    }

    public CustomUserField readResolve() {
        CustomUserField customUserField = new CustomUserField();
        customUserField.setName(mName);
        customUserField.setActive(mIsActive);
        customUserField.setNoteRequired(mIsNoteRequired);
        customUserField.setLayoutSequence(mLayoutSequence);
        putTypeCode(customUserField);
        customUserField.addAllLabels(mLabels);
        return customUserField;
    }

    private void putTypeCode(CustomUserField customUserField) {
        // A null code restores a null type; any other code is resolved through
        // CustomUserFieldType.get.
        customUserField.setType((mTypeCode == null) ? null : CustomUserFieldType.get(mTypeCode.intValue()));
    }

}

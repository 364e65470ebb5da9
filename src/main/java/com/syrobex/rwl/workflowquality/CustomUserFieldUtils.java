/*
 * Builds an active custom user field with one English label that carries the field's own name, so
 * the label and the field are linked by that name.
 */
package com.syrobex.rwl.workflowquality;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldLabel;
import com.syrobex.datamodels.workflowquality.CustomUserFieldType;

public class CustomUserFieldUtils {

	/**
	 * The field is always created active, so OptionModelUtil will turn it into an option.
	 */
	public static CustomUserField createCustomUserField(String userFieldName, String label, boolean isNoteRequired, int layoutSequence, CustomUserFieldType type) {
		CustomUserField field = new CustomUserField();
		field.setName(userFieldName);
		field.setNoteRequired(isNoteRequired);
		field.addLabel(createCustomUserFieldLabel(userFieldName, label));
		field.setLayoutSequence(layoutSequence);
		field.setType(type);
		field.setActive(true);
		return field;
	}

	private static CustomUserFieldLabel createCustomUserFieldLabel(String userFieldName, String label) {
		CustomUserFieldLabel fieldLabel = new CustomUserFieldLabel();
		fieldLabel.setUserFieldName(userFieldName);
		// OptionModelUtil looks labels up with this same "en" value.
		fieldLabel.setLanguage("en");
		fieldLabel.setLabel(label);
		return fieldLabel;
	}
}

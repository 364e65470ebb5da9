/*
 * Holds an input box's id, mutable value and label together with a validator. Validity is not
 * cached: each check asks the validator about the current value, where null means valid and any
 * other string is the error message.
 */
package MelvaVo;

import GuiUtilities.Dialog.ValueValidator;

import java.util.UUID;

/** Represents the future value of an input box. */

public class ValidatedInput {
    private final UUID id;
    private final ValueValidator validator;
    private String value;
    private String label;

    public ValidatedInput(UUID id, String value, String label, ValueValidator validator) {
        this.id = id;
        this.value = value;
        this.label = label;
        this.validator = validator;
    }

    public boolean isValid() {
        // Revalidates on every call, so a value changed through setValue is judged immediately.
        return validator.validateValue(value) == null;
    }

    public String getValidationError() {
        // The validator's result is returned as is: null when valid, otherwise its message.
        String error = validator.validateValue(value);
        if (error == null)
            return null;
        return error;
    }

    public UUID getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Validates a name by returning what UniqueNameUtils.generateProfileName makes of it and a list of
 * values fetched from the provider once, at construction.
 */
package MelvaVo;

import GuiUtilities.Dialog.ValueValidator;

import java.util.List;

public class ValidValueChecker implements ValueValidator {
    private final List validValues;

    public ValidValueChecker(ValidValuesProvider provider) {
        this.validValues = provider.getValidValues();
    }

    @Override
    public String validateValue(String str) {
        return UniqueNameUtils.generateProfileName(str, this.validValues);
    }
}

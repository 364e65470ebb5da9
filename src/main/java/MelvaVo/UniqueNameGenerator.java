/*
 * Returns baseName when the validator gives null for it. Otherwise it tries baseName2 through
 * baseName100000 in order and throws if none is accepted.
 */
package MelvaVo;

import GuiUtilities.Dialog.ValueValidator;

public class UniqueNameGenerator {
	public static String generateUniqueName(String baseName, ValueValidator validator) {
		String candidate = baseName;
		int suffix = 1;
		do {
			if (validator.validateValue(candidate) == null) {
				return candidate;
			}
			suffix++;
			candidate = baseName + suffix;
		} while (suffix <= 100000);
		throw new IllegalStateException("Cannot generate a valid name for [" + baseName + "]");
	}
}

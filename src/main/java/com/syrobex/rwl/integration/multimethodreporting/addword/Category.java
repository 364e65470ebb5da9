/*
 * Maps each dictation word category to the word-class marker string stored with the word and to a
 * label for display. The lookup method reverses this mapping and falls back to OTHER.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

/**
 *
 * A category describes the type of a word, identified by its word class.
 */
public enum Category {
	ATTENDING_NAME("@@ATT_NAME@", "Attending Name"), LOCATION_NAME(
			"@@LOCATION@", "Location Name"), MEDICATION_NAME(
			"@@MEDICATION@",
			"Medication Name"), PATIENT_NAME("@@PATIENT_GIVEN@", "Patient Name"), OTHER("", "Other");

	private final String mWordClass;
	private final String mLabel;

	Category(String wordClass, String label) {
		mWordClass = wordClass;
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getWordClass() {
		return mWordClass;
	}

	/**
	 * Does a linear scan over all constants. Any word class that is unmatched or null returns
	 * OTHER. An empty string also returns OTHER, because that is OTHER's own word class.
	 */
	public static Category lookup(String wordClass) {
		for (final Category cat : Category.values()) {
			if (cat.getWordClass().equals(wordClass)) {
				return cat;
			}
		}
		return OTHER;
	}

}

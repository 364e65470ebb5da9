/*
 * An immutable value object for one custom dictation word. It holds an internal form, spoken and
 * written forms, a category, a cost and an active-for-dictation flag. Equality and hashing use all
 * six fields, so in a set two words that differ only in cost or in the active flag are kept as
 * separate entries.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

public class MModalWord {
    private final String mInternalForm;
    private final String mSpokenForm;
    private final String mWrittenForm;
    private final Category mCategory;
    private final float mCost;
    private final boolean mIsActiveForDictation;

    public MModalWord(String internalForm, String spokenForm, String writtenForm, Category category, float wordCost, boolean isActive) {
		mInternalForm = internalForm;
		mSpokenForm = spokenForm;
		mWrittenForm = writtenForm;
		mCategory = category;
		mCost = wordCost;
		mIsActiveForDictation = isActive;
	}

	/**
	 * A shortcut for a plain phrase. The phrase is used as both the internal and the written form,
	 * with no spoken form, zero cost, and the word active. For example, ("aspirin",
	 * MEDICATION_NAME) gives internal form "aspirin" and written form "aspirin".
	 */
	public MModalWord(String phrase, Category category) {
		this(phrase, null, phrase, category, 0f, true);
	}

	public String getInternalForm() {
        return mInternalForm;
    }

    public String getSpokenForm() {
        return mSpokenForm;
    }

    public String getWrittenForm() {
        return mWrittenForm;
    }

    public Category getCategory() {
        return mCategory;
    }

    public float getWordCost() {
        return mCost;
    }

    public boolean isActiveForDictation() {
    	return mIsActiveForDictation;
    }

    /**
     * Hashes the same six fields that equals compares. Using floatToIntBits for the cost keeps the
     * hash consistent with the bitwise cost check in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(mCost);
        result = prime * result + ((mInternalForm == null) ? 0 : mInternalForm.hashCode());
        result = prime * result + ((mIsActiveForDictation) ? 1231 : 1237);
        result = prime * result + ((mSpokenForm == null) ? 0 : mSpokenForm.hashCode());
        result = prime * result + ((mCategory == null) ? 0 : mCategory.hashCode());
        result = prime * result + ((mWrittenForm == null) ? 0 : mWrittenForm.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because classes are compared exactly, an instance of a subclass never equals an
        // MModalWord.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MModalWord other = (MModalWord) obj;
        // Costs are compared bit by bit, not with ==. So 0.0f and -0.0f count as different, while
        // two NaN costs with identical bits count as equal.
        if (Float.floatToIntBits(mCost) != Float.floatToIntBits(other.mCost)) {
            return false;
        }
        if (mInternalForm == null) {
            if (other.mInternalForm != null) {
                return false;
            }
        } else if (!mInternalForm.equals(other.mInternalForm)) {
            return false;
        }
        if (mIsActiveForDictation != other.mIsActiveForDictation) {
            return false;
        }
        if (mSpokenForm == null) {
            if (other.mSpokenForm != null) {
                return false;
            }
        } else if (!mSpokenForm.equals(other.mSpokenForm)) {
            return false;
        }
        if (mCategory == null) {
            if (other.mCategory != null) {
                return false;
            }
        } else if (!mCategory.equals(other.mCategory)) {
            return false;
        }
        if (mWrittenForm == null) {
            if (other.mWrittenForm != null) {
                return false;
            }
        } else if (!mWrittenForm.equals(other.mWrittenForm)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
    	// Only the written form and the category appear. Two words that differ in other fields can
    	// print the same.
    	return String.format("MModalWord: %s [%s]", getWrittenForm(), getCategory());
    }
}

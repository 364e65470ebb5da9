/*
 * Immutable value holding a language, a country and a word list, compared and hashed on all three.
 * The constructor copies the caller's list into an ImmutableList, so later changes to that list do
 * not show here and getWordList can be handed out without a defensive copy.
 */
package com.syrobex.datamodels.worklistcommon.dictionary;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class DictionaryData {
    private final String mLanguage;
    private final String mCountry;
    private final ImmutableList<String> mWordList;

    public DictionaryData(String inLanguage, String inCountry, List<String> inWordList) {
        mLanguage = inLanguage;
        mCountry = inCountry;
        // Guava's copyOf throws NullPointerException for a null list or any null element, so the
        // list must be non-null with no null entries.
        mWordList = ImmutableList.copyOf(inWordList);
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCountry() {
        return mCountry;
    }

    public ImmutableList<String> getWordList() {
        return mWordList;
    }

    @Override
    public String toString() {
        // Prints the word count, not the words, e.g. "Language: en, Country: US, 3 words" for
        // three entries.
        return "Language: " + mLanguage + ", Country: " + mCountry + ", " + mWordList.size() + " words";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step is result = 31 * result + fieldHash, with a null field adding 0, in the order
        // country, language, words; equals compares the same three fields, so keep both in step
        // when adding a field.
        result = prime * result + ((mCountry == null) ? 0 : mCountry.hashCode());
        result = prime * result + ((mLanguage == null) ? 0 : mLanguage.hashCode());
        result = prime * result + ((mWordList == null) ? 0 : mWordList.hashCode());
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
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a plain DictionaryData.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DictionaryData other = (DictionaryData) obj;
        if (mCountry == null) {
            if (other.mCountry != null) {
                return false;
            }
        } else if (!mCountry.equals(other.mCountry)) {
            return false;
        }
        if (mLanguage == null) {
            if (other.mLanguage != null) {
                return false;
            }
        } else if (!mLanguage.equals(other.mLanguage)) {
            return false;
        }
        if (mWordList == null) {
            if (other.mWordList != null) {
                return false;
            }
        } else if (!mWordList.equals(other.mWordList)) {
            return false;
        }
        return true;
    }
}

/*
 * Holds one piece of display text tagged with a language, plus an optional numeric id, and turns
 * language codes or names into the nested enum. Equality, hashing and ordering rest on the text
 * and language alone, so findings and priority levels can keep labels in hash sets and compare
 * them alphabetically.
 */
package com.syrobex.datamodels.reportworkflow;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class ResultFieldLabel implements Comparable, Serializable {
	public Long mLabelId;
	public String mText;
	public Language mLanguage;

	public static enum Language {
		ENGLISH("en"), FRENCH("fr");

		private String lang;

		Language(String lang) {
			this.lang = lang;
		}

		public String code() {
			return lang;
		}

		/**
		 * Matches either the short code or the constant name, ignoring case, so "fr", "FR" and
		 * "french" all give FRENCH; anything unmatched, including null, falls back to ENGLISH.
		 */
		public static Language parseLang(String lang) {
			Language result = ENGLISH;
			for (Language candidate : values()) {
				if (candidate.code().equalsIgnoreCase(lang) || candidate.name().equalsIgnoreCase(lang)) {
					result = candidate;
					break;
				}
			}
			return result;
		}

		public static Language parseLang(Locale locale) {
			// A null locale is treated as English before its language code is looked up.
			return parseLang((locale != null ? locale : Locale.ENGLISH).getLanguage());
		}
	}

	public ResultFieldLabel() {
	}

	public ResultFieldLabel(String text, Language language) {
		this.mText = text;
		this.mLanguage = language;
	}

	public ResultFieldLabel(Long labelId, String text, Language language) {
		this(text, language);

		this.mLabelId = labelId;
	}

	public void checkConsistent() {
		if (null == this.mText) {
			throw new IllegalStateException("label text is not set");
		}
		if (null == this.mLanguage) {
			throw new IllegalStateException("language is not set");
		}

	}

	public Long getLabelId() {
		return this.mLabelId;
	}

	public void setLabelId(Long labelId) {
		this.mLabelId = labelId;
	}

	public String getText() {
		return this.mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public Language getLanguage() {
		return this.mLanguage;
	}

	public void setLanguage(Language language) {
		this.mLanguage = language;
	}

	public void setLanguage(String language) {
		this.mLanguage = Language.parseLang(language);
	}

	// Orders by text only, so labels with equal text in different languages compare as 0; a null
	// argument sorts this label first.
	public int compareTo(ResultFieldLabel o) {
		if (o == null) {
			return -1;
		}
		return this.mText.compareTo(o.mText);
	}

	// Hash and equality use language and text but not the id, so two labels that differ only in id
	// collapse to one entry in a HashSet.
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + (this.mLanguage == null ? 0 : this.mLanguage.hashCode());
		result = prime * result + (this.mText == null ? 0 : this.mText.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResultFieldLabel other = (ResultFieldLabel) obj;
		if (this.mLanguage != other.mLanguage) {
			return false;
		}
		if (this.mText == null) {
			if (other.mText != null) {
				return false;
			}
		} else if (!this.mText.equals(other.mText)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ResultFieldLabel{" +
				"labelId=" + this.mLabelId +
				", text='" + this.mText + '\'' +
				", language='" + this.mLanguage + '\'' +
				'}';
	}

	@Override
	public int compareTo(Object o) {
		return compareTo((ResultFieldLabel) o);
	}

}

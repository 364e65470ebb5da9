/*
 * Converts, field by field, between MModalWord and the speech engine's UserWord, in both
 * directions.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

import com.mmodal.cds.interactive.UserWord;

public class MModalWordUtils {
	public static final String WRITTEN_AS_LABEL = "Written as";
	public static final String CATEGORY_LABEL = "Category";

	public static UserWord convert(MModalWord word) {
		// The category must be non-null, or getWordClass throws a NullPointerException. The active
		// flag is set after construction.
		UserWord userWord = new UserWord(word.getInternalForm(), word.getSpokenForm(), word.getWrittenForm(), word.getCategory().getWordClass(), word.getWordCost());
		userWord.setActiveForDictation(word.isActiveForDictation());
		return userWord;
	}

	/**
	 * Category.lookup turns an unknown word class into OTHER. So a word from the engine with an
	 * unrecognised class comes back as OTHER, and converting it back writes an empty word class.
	 */
	public static MModalWord convert(UserWord userWord) {
		return new MModalWord(
				userWord.getInternalForm(),
				userWord.getSpokenForm(),
				userWord.getWrittenForm(),
				Category.lookup(userWord.getWordClass()),
				userWord.getWordCost(),
				userWord.isActiveForDictation()
		);
	}
}

/*
 * The contract for a store of custom dictation words. Callers initialize it first, then add, list,
 * remove or update MModalWord entries, and register listeners that are told when the words change.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * Represents a service for accessing custom words.
 *
 */
public interface CustomWordProvider {
	/**
	 * A no-op provider. Every mutator ignores its input, initialize never throws, and getWords
	 * returns a new empty set on each call, so a caller may modify that set freely.
	 */
	CustomWordProvider TRIVIAL_WORD_PROVIDER = new CustomWordProvider() {

		@Override
		public void updateWord(MModalWord oldWord, MModalWord newWord) {
		}

		@Override
		public void removeWords(List words) {
		}

		@Override
		public void initialize() throws CustomWordProviderInitializationException {
		}

		@Override
		public Set getWords() {
			return new HashSet();
		}

		@Override
		public void addWord(MModalWord word) {
		}

		@Override
		public void addCustomWordChangeListener(CustomWordChangeListener listener) {
		}
	};

	public void initialize() throws CustomWordProviderInitializationException;

	public void addWord(MModalWord word);

	public Set getWords();

	public void removeWords(List words);

	public void updateWord(MModalWord oldWord, MModalWord newWord);

	public void addCustomWordChangeListener(CustomWordChangeListener listener);

}

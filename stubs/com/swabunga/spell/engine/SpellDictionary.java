/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.engine;

import java.util.List;

public interface SpellDictionary
{
	void addWord(String word);

	boolean isCorrect(String word);

	/**
	 * @return the words whose edit cost from the given word is at most the threshold (100 for each
	 *         inserted, deleted, replaced or swapped letter), nearest first
	 */
	List getSuggestions(String word, int threshold);
}

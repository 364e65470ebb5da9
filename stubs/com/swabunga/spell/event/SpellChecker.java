/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.event;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.SpellDictionary;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks words against its dictionaries; a word is correct if any dictionary holds it.
 */
public class SpellChecker
{
	private final List<SpellDictionary> mDictionaries = new ArrayList<SpellDictionary>();
	private final List<SpellCheckListener> mListeners = new ArrayList<SpellCheckListener>();
	private final Configuration mConfiguration = new Configuration();

	public SpellChecker(SpellDictionary dictionary)
	{
		addDictionary(dictionary);
	}

	public void addDictionary(SpellDictionary dictionary)
	{
		if (dictionary != null)
		{
			mDictionaries.add(dictionary);
		}
	}

	public Configuration getConfiguration()
	{
		return mConfiguration;
	}

	public void addSpellCheckListener(SpellCheckListener listener)
	{
		mListeners.add(listener);
	}

	/** True for web and mail addresses. */
	public static boolean isINETWord(String word)
	{
		String lower = word.toLowerCase();
		return lower.contains("://") || lower.startsWith("www.")
			|| (lower.indexOf('@') > 0 && lower.indexOf('.', lower.indexOf('@')) > 0);
	}

	public boolean isCorrect(String word)
	{
		for (SpellDictionary dictionary : mDictionaries)
		{
			if (dictionary.isCorrect(word))
			{
				return true;
			}
		}
		return false;
	}

	public List getSuggestions(String word, int threshold)
	{
		Set suggestions = new LinkedHashSet();
		for (SpellDictionary dictionary : mDictionaries)
		{
			suggestions.addAll(dictionary.getSuggestions(word, threshold));
		}
		return new ArrayList(suggestions);
	}

	/**
	 * Tells the listeners of each misspelt word.
	 *
	 * @return the number of misspelt words
	 */
	public int checkSpelling(WordTokenizer words)
	{
		int errors = 0;
		while (words.hasMoreWords())
		{
			String word = words.nextWord();
			if (!isCorrect(word))
			{
				errors++;
				List suggestions = getSuggestions(word, mConfiguration.getInteger("SPELL_THRESHOLD"));
				for (SpellCheckListener listener : mListeners)
				{
					listener.spellingError(word, suggestions);
				}
			}
		}
		return errors;
	}
}

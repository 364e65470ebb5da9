/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dictionary held in memory, keyed by the lower-case word.
 */
public class SpellDictionaryHashMap implements SpellDictionary
{
	private final Map<String, String> mWords = new HashMap<String, String>();

	public SpellDictionaryHashMap() throws IOException
	{
	}

	/**
	 * Reads one word a line.
	 */
	public SpellDictionaryHashMap(Reader wordList) throws IOException
	{
		BufferedReader reader = new BufferedReader(wordList);
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			addWord(line);
		}
	}

	public void addWord(String word)
	{
		String trimmed = word.trim();
		if (trimmed.length() > 0)
		{
			mWords.put(trimmed.toLowerCase(), trimmed);
		}
	}

	public boolean isCorrect(String word)
	{
		return mWords.containsKey(word.toLowerCase());
	}

	/**
	 * Unlike Jazzy, which draws suggestions from words with a similar phonetic code, this scans
	 * every word and ranks them by plain edit cost, skipping words whose length gap alone exceeds
	 * the threshold.
	 */
	public List getSuggestions(String word, final int threshold)
	{
		final String lower = word.toLowerCase();
		final Map<String, Integer> costs = new HashMap<String, Integer>();
		for (Map.Entry<String, String> entry : mWords.entrySet())
		{
			if (Math.abs(entry.getKey().length() - lower.length()) * 100 <= threshold)
			{
				int cost = editCost(lower, entry.getKey());
				if (cost <= threshold)
				{
					costs.put(entry.getValue(), cost);
				}
			}
		}
		List<String> suggestions = new ArrayList<String>(costs.keySet());
		Collections.sort(suggestions, (a, b) -> costs.get(a) != costs.get(b).intValue() ? costs.get(a) - costs.get(b) : a.compareTo(b));
		return suggestions;
	}

	/** Edit distance with adjacent swaps, 100 a step. */
	static int editCost(String a, String b)
	{
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++)
		{
			d[i][0] = i * 100;
		}
		for (int j = 0; j <= b.length(); j++)
		{
			d[0][j] = j * 100;
		}
		for (int i = 1; i <= a.length(); i++)
		{
			for (int j = 1; j <= b.length(); j++)
			{
				int replace = d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 100);
				d[i][j] = Math.min(replace, Math.min(d[i - 1][j], d[i][j - 1]) + 100);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1))
				{
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 100);
				}
			}
		}
		return d[a.length()][b.length()];
	}
}

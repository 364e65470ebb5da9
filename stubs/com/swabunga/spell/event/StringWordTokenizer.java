/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits text at white space and strips the punctuation around each word, keeping the dots,
 * apostrophes and other marks inside it (so "it's" and "www.example.com" stay whole).
 */
public class StringWordTokenizer implements WordTokenizer
{
	private final Iterator<String> mWords;

	public StringWordTokenizer(String text)
	{
		List<String> words = new ArrayList<String>();
		for (String token : text.split("\\s+"))
		{
			int begin = 0;
			int end = token.length();
			while (begin < end && !Character.isLetterOrDigit(token.charAt(begin)))
			{
				begin++;
			}
			while (end > begin && !Character.isLetterOrDigit(token.charAt(end - 1)))
			{
				end--;
			}
			if (begin < end)
			{
				words.add(token.substring(begin, end));
			}
		}
		mWords = words.iterator();
	}

	public boolean hasMoreWords()
	{
		return mWords.hasNext();
	}

	public String nextWord()
	{
		return mWords.next();
	}
}

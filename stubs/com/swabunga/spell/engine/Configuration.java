/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * The spell checker's settings: upper-case words, words with digits and internet addresses are
 * ignored, and suggestions may be one edit away (SPELL_THRESHOLD 100).
 */
public class Configuration
{
	private final Map<String, Integer> mValues = new HashMap<String, Integer>();

	/**
	 * Unlike Jazzy's, these settings cannot be changed after construction.
	 */
	public Configuration()
	{
		mValues.put("SPELL_IGNOREUPPERCASE", 1);
		mValues.put("SPELL_IGNOREDIGITWORDS", 1);
		mValues.put("SPELL_IGNOREINTERNETADDRESS", 1);
		mValues.put("SPELL_THRESHOLD", 100);
	}

	public boolean getBoolean(String key)
	{
		return getInteger(key) != 0;
	}

	public int getInteger(String key)
	{
		Integer value = mValues.get(key);
		return value == null ? 0 : value.intValue();
	}
}

/*
 * Replacement for the Jazzy spell checker com.swabunga.spell (not served on Maven Central): only
 * the members the project calls, doing the work.
 */
package com.swabunga.spell.event;

public interface WordTokenizer
{
	boolean hasMoreWords();

	String nextWord();
}

/*
 * Helpers that split a text chunk into linked words with absolute offsets, find the word covering
 * a position, turn a JavaScript array into a Java list and decide whether a word should start with
 * a capital. The current-word lookup chains getWords and then getWordAtPosition.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

public class EditorTextUtils {

	/**
	 * Matches text whose last character is sentence-ending punctuation such as '.', '!' or '?'.
	 */
	private static final String END_OF_SENTENCE_REGEX = ".*[.|!|?]$";
	private static final String SPACE_PATTERN = "\\s";
	private static final String NON_BLOCKING_SPACE_PATTERN = "\\p{Z}";
	private static final String NON_PRINTING_SPACE_PATTERN = "\\u200B";
	/**
	 * A word is a run of characters that are not whitespace, Unicode separators or the zero-width
	 * space. For example, "Hi  there." yields "Hi" and "there.".
	 */
	private static final Pattern WORD_PATTERN = Pattern.compile("[^" + NON_BLOCKING_SPACE_PATTERN + SPACE_PATTERN + NON_PRINTING_SPACE_PATTERN + "]+");

	/**
	 * Each word's offsets are the match positions plus the chunk's start offset. For example, "ab
	 * cd" at offset 10 yields words spanning 10–12 and 13–15. Indices count from 0.
	 */
	public static List getWords(String text, int offset, JavascriptHandle handle) {
		LinkedList wordList = Lists.newLinkedList();
		Matcher matcher = WORD_PATTERN.matcher(text);
		int index = 0;
		while(matcher.find()) {
			// The first word links back to EMPTY_WORD; each later word links to the word added
			// just before it.
			Word previousWord = wordList.isEmpty() ? Word.EMPTY_WORD : (MutableWord)wordList.getLast();
			wordList.add(new WordImpl(matcher.start() + offset, matcher.end() + offset, matcher.group(), handle, previousWord, index++));
		}
		return wordList;
	}

	/**
	 * Linear scan that returns the first word whose range contains the position, or EMPTY_WORD
	 * when none does, such as on a separator.
	 */
	public static MutableWord getWordAtPosition(List wordList, int position) {
		for (Iterator<MutableWord> it = wordList.iterator(); it.hasNext();) {
			MutableWord word = it.next();
			if (word.isWordAtPosition(position))
				return word;
		}
		return MutableWord.EMPTY_WORD;
	}
	
	public static List getListFromJavascriptArray(Object arrayObject) {
		ImmutableList.Builder builder = ImmutableList.builder();
		JSObject array = (JSObject)arrayObject;
		// A null array yields an empty list. Otherwise the length is read from the JavaScript
		// "length" member, and each slot is copied into an immutable list.
		int length = array == null ? 0 : (Integer)array.getMember("length");
		for (int i = 0; i < length; i++) {
			builder.add(array.getSlot(i));
		}
		return builder.build();
	}

	public static boolean needsCapitalization(Word word) {
		// Capitalize when:
		//    there is a word
		//    that is a letter (not a space, quotation mark, number, dash, etc...)
		//    that is not already capital
		//    that is at the beginning of the first word or the first word following a . ? !

		if (word == Word.EMPTY_WORD)
			return false;

		char firstCharacter = word.getText().charAt(0);
		if (!Character.isLetter(firstCharacter)) {
			return false;
		}

		if (Character.isUpperCase(firstCharacter))	{
			return false;
		}

		// A word with no predecessor starts the text, so it needs a capital. Otherwise the
		// previous word must end a sentence: in "done. next", "next" qualifies.
		Word leadingWord = word.getPrevious();
		if (leadingWord == Word.EMPTY_WORD)	{
			return true;
		}
		return leadingWord.getText().matches(END_OF_SENTENCE_REGEX);
	}
	
}

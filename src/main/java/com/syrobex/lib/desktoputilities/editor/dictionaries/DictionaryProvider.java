/*
 * Source of dictionary words; EMPTY_PROVIDER gives a fresh empty list on each call.
 */
package com.syrobex.lib.desktoputilities.editor.dictionaries;

import com.google.common.collect.Lists;

import java.util.List;

public interface DictionaryProvider {
	public List getWordList();

	public static DictionaryProvider EMPTY_PROVIDER = new DictionaryProvider() {
		@Override
		public List getWordList() {
			return Lists.newArrayList();
		}
	};
}

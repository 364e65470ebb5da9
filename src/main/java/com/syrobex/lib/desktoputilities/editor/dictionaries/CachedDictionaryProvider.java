/*
 * Supplies the word list from a Future computed elsewhere, so getWordList waits until that result
 * is ready.
 */
package com.syrobex.lib.desktoputilities.editor.dictionaries;

import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.util.List;
import java.util.concurrent.Future;

public class CachedDictionaryProvider implements DictionaryProvider {

	private final Future mFutureWordList;

	public CachedDictionaryProvider(Future futureWordList) {
		mFutureWordList = futureWordList;
	}

	@Override
	public List getWordList() {
		return (List) CallableUtilities.getNoThrows(mFutureWordList);
	}

}

/*
 * Contract for adding grammars to a recognizer, called after each recognizer session starts.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.mmodal.cds.interactive.IAsyncRecognizer;

public interface GrammarConfigurator {

	void addGrammar(IAsyncRecognizer asyncRecognizer);
}

/*
 * Builds MultiModalInteractiveDictation instances. Each one shares the manager, editor, command
 * handler, grammar configurator and click-to-record flag given to the constructor, and only the
 * parent path changes from one dictation to the next.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.DictationEditor;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.GrammarConfigurator;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalInteractiveDictation;

import java.io.File;

public class MultiModalInteractiveDictationFactory implements InteractiveDictationFactory {

	private final MModalComponentManager mMultiModalManager;
	/**
	 * Passed unchanged to every dictation this factory creates.
	 */
	private final boolean mAllowClickToRecord;
	private final RecognizerCommandHandler mRecognizerCommandHandler;
	private final GrammarConfigurator mGrammarConfigurator;
	private final DictationEditor mEditor;

	public MultiModalInteractiveDictationFactory(MModalComponentManager multiModalManager,
			RecognizerCommandHandler recognizerCommandHandler, GrammarConfigurator recHandlerInitializer,
			boolean allowClickToRecord, DictationEditor editor) {
		mMultiModalManager = multiModalManager;
		mRecognizerCommandHandler = recognizerCommandHandler;
		// The recHandlerInitializer argument is stored here as the grammar configurator.
		mGrammarConfigurator = recHandlerInitializer;
		mAllowClickToRecord = allowClickToRecord;
		mEditor = editor;
	}

	@Override
	public InteractiveDictation createInteractiveDictation(File parentPath) {
		// The argument order differs from the constructor's: parent path, manager, editor, command
		// handler, grammar configurator, then the flag.
		return new MultiModalInteractiveDictation(parentPath, mMultiModalManager, mEditor,
				mRecognizerCommandHandler, mGrammarConfigurator, mAllowClickToRecord);
	}
}

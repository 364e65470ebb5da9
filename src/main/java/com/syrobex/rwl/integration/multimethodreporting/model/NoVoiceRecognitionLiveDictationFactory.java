/*
 * Creates live dictations without voice recognition. Each one gets the workflow item id and the
 * single workflow manager given at construction.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.standalone.NoVoiceRecognitionLiveDictation;

public class NoVoiceRecognitionLiveDictationFactory implements LiveDictationFactory {

	private final MmrWorkflowManager mMmrWorkflowManager;

	public NoVoiceRecognitionLiveDictationFactory(MmrWorkflowManager mmrWorkflowManager) {
		mMmrWorkflowManager = mmrWorkflowManager;
	}

	@Override
	public LiveDictation createLiveDictation(UniversalWorkflowItemId universalItemId, String draftServiceName) {
		// The draft service name is ignored; only the item id and the workflow manager reach the
		// dictation.
		return new NoVoiceRecognitionLiveDictation(universalItemId, mMmrWorkflowManager);
	}
}

/*
 * Builds MultiModalLiveDictation instances for workflow items. Each one shares the same component
 * manager, workflow manager, click-to-record flag and minimum gain level.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalLiveDictation;

public class MultiModalLiveDictationFactory implements LiveDictationFactory {

	private final MModalComponentManager mMultiModalManager;
	private final MmrWorkflowManager mMmrWorkflowManager;
	private final boolean mAllowClickToRecord;
	/**
	 * Handed unchanged to each dictation; this class does no range check on it.
	 */
	private final float mMinimumGainLevel;

	public MultiModalLiveDictationFactory(MModalComponentManager multiModalManager,
			MmrWorkflowManager mmrWorkflowManager, boolean allowClickToRecord, float minimumGainLevel) {
		mMultiModalManager = multiModalManager;
		mMmrWorkflowManager = mmrWorkflowManager;
		mAllowClickToRecord = allowClickToRecord;
		mMinimumGainLevel = minimumGainLevel;
	}

	@Override
	public LiveDictation createLiveDictation(UniversalWorkflowItemId universalItemId, String draftServiceName) {
		// The task executor is fetched from the manager on each creation rather than stored, and
		// the draft service name is passed through unchanged.
		return new MultiModalLiveDictation(universalItemId, mMultiModalManager, mMultiModalManager.getMultiModalTaskExecutor(),
				mMmrWorkflowManager, draftServiceName, mAllowClickToRecord, mMinimumGainLevel);
	}
}

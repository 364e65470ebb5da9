package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.WorklistDraft;

/**
 * An adapter that will get notified when the IO thread has finished it's task for a particular DictationLockController.
 * Any method can be used as the notification, implement at least ioFinished() method, and the other will default to this call.
 *
 */
public abstract class DictationIoFinishAdapter implements DictationLockController.DictationIoFinishListener {

	@Override
	public abstract void ioFinished();

	/**
	 * Drafts are discarded here. Subclasses that need the draft must override this method.
	 */
	@Override
	public void ioFinished(WorklistDraft draft) {
		ioFinished();
	}
}

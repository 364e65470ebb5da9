/*
 * Creates a DictationLockManager for one order. It combines the data service, serializing executor
 * and session tracker held since construction with the item id and initialized flag given on each
 * call, so every manager made by one factory shares those three collaborators.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.rwl.dataservice.WorklistDataService;

import java.util.concurrent.Executor;

public class DefaultDictationLockManagerFactory implements DefaultDictationState.DictationLockManagerFactory {

	private final WorklistDataService mService;
	private final Executor mSerializingExecutor;
	private final SessionIdTracker mSessionIdTracker;

	public DefaultDictationLockManagerFactory(
			final WorklistDataService dataService, final Executor serializingExecutor, final SessionIdTracker sessionIdTracker) {
		mService = dataService;
		mSerializingExecutor = serializingExecutor;
		mSessionIdTracker = sessionIdTracker;
	}

	@Override
	public DictationLockManager create(final UniversalWorkflowItemId itemId, final boolean isInitialized) {
        // Each call builds a new manager; nothing is cached per item id.
        return new DictationLockManager(mService, itemId, mSerializingExecutor, mSessionIdTracker, isInitialized);
	}
}

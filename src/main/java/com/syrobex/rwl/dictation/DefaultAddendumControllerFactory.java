/*
 * Holds the data service, local state tracker and serializing executor shared by all controllers,
 * and builds a DefaultAddendumController for a given universal id and long-term-park flag.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;

import java.util.concurrent.Executor;

public class DefaultAddendumControllerFactory implements DefaultDictationState.AddendumControllerFactory {

	private final WorklistDataService mWorklistDataService;
	private final LocalOrderStateTracker mLocalStateTracker;
	private final Executor mSerializingExecutor;
	
	public DefaultAddendumControllerFactory(WorklistDataService worklistDataService,
									  LocalOrderStateTracker localStateTracker,
									  Executor serializingExecutor) {
		mWorklistDataService = worklistDataService;
		mLocalStateTracker = localStateTracker;
		mSerializingExecutor = serializingExecutor;
	}
	
	@Override
	public AddendumController create(UniversalWorkflowItemId universalWorkflowItemId, boolean forceLongTermPark) {
		return new DefaultAddendumController(universalWorkflowItemId, mLocalStateTracker, mWorklistDataService, mSerializingExecutor, forceLongTermPark);
	}

}

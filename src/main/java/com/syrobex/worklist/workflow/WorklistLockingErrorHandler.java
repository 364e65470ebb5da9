package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * Typically the result of a locking error from the viewer. This should mean the same thing as a
 * false return value from a viewer's open method. This class is used so that you can call back
 * the result if the locking went unchecked and catch a possible error that was not prevented in
 * the WorklistWorklistSystem. If this happens in a production environment, then requests to
 * change the workflow and/or check on the settings should be evaluated. This should be at least
 * an issue where we have to raise the bar keeping track of settings and double check on the
 * hairy areas.
 *
 */
public interface WorklistLockingErrorHandler {

	/**
	 * No-op handler; using it means lock errors are silently dropped.
	 */
	public static final WorklistLockingErrorHandler NULL_INSTANCE = new WorklistLockingErrorHandler() {
		@Override
		public void unknownLockingError(String errorMessage, UniversalWorkflowItemId itemId) {}

		@Override
		public void lockError(String errorMessage, UniversalWorkflowItemId itemId) {}
	};

	/**
	 * A lock error has occurred. If the application respects the WorklistLockingLevel paradigm
	 * then this error should only occur when there would have had a manual override of the locks.
	 * Normally if an item is not locked then it does not have any concurrency issues. If however
	 * you get an item here it is because something has been double-locked, and it is possible there
	 * could be two users operating on the same item of interest. Moral of the story is, check on the
	 * money pit and see why it is occurring.
	 */
	public void lockError(String errorMessage, UniversalWorkflowItemId itemId);

	/**
	 * Due to the nature of API's and DB implementations, there is no way to tell exactly what has
	 * happened. Therefore we could get an unknown error. We are not certain that this will not leave
	 * the item in a locked state. Therefore we are not sure if we can keep on operating on the box,
	 * and therefore we need to present a warning dialog and ask the user to review the item for safe
	 * operating conditions.
	 */
	public void unknownLockingError(String errorMessage, UniversalWorkflowItemId itemId);
}

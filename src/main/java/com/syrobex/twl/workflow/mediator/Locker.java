/*
 * Declares how a worklist item is locked and how that lock is later cancelled by item id.
 * TEST_TRIVIAL_LOCKER implements both methods as no-ops that never throw.
 */
package com.syrobex.twl.workflow.mediator;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface Locker {

	public static final Locker TEST_TRIVIAL_LOCKER = new Locker() {

		@Override
		public void acquireLock(TranscriptionistWorklistItem item) throws ServiceException {
			// Do nothing
		}

		@Override
		public void cancelLock(TranscriptionistItemId transcriptionistItemId) {
			// Do nothing
		}

	};

	/**
	 * Declared to throw ServiceException, so callers must handle a failed lock.
	 */
	public void acquireLock(TranscriptionistWorklistItem item) throws ServiceException;

	public void cancelLock(TranscriptionistItemId transcriptionistItemId);
}

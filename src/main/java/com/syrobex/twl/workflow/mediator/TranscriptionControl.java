/*
 * Declares the operations on opened transcription items. open or openAndAcquireLock returns the
 * UniversalTranscriptionItemId that every later call uses as its handle: makeCurrent, background,
 * refreshItem and the save, confirm or discard ways of closing.
 */
package com.syrobex.twl.workflow.mediator;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface TranscriptionControl {
	public UniversalTranscriptionItemId open(TranscriptionistWorklistItem item);

	/**
	 * Unlike open, this is declared to throw IllegalStateException and ServiceException.
	 */
	public UniversalTranscriptionItemId openAndAcquireLock(TranscriptionistWorklistItem item)
			throws IllegalStateException, ServiceException;

	public boolean makeCurrent(UniversalTranscriptionItemId itemId);

	public boolean background(UniversalTranscriptionItemId itemId);

	public boolean saveAllAndClose(UniversalTranscriptionItemId itemId, ItemFinisher finisher);

	public boolean confirmAndClose(UniversalTranscriptionItemId itemId);

	public void refreshItem(UniversalTranscriptionItemId itemId, TranscriptionistWorklistItem updatedItem);

	public void closeAndDiscard(UniversalTranscriptionItemId itemId);

	@FunctionalInterface
	public interface ItemFinisher {
		public boolean finish();
	}
}

/*
 * Marks an item as opened under its universal id, optionally making it current. It returns the
 * listener that receives that item's workflow notifications.
 */
package com.syrobex.twl.workflow.mediator;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public interface TranscriptionModule {
	public TranscriptionWorkflowListener flagAsOpened(UniversalTranscriptionItemId universalItemId,
			TranscriptionistWorklistItem item, boolean makeItemCurrent);
}

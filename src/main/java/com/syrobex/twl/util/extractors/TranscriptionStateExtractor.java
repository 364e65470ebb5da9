/*
 * Uses the WorkflowTranscriptionStateProducer given at construction to find each item's workflow
 * state, which becomes the value compared when items are ordered or matched.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;

public class TranscriptionStateExtractor implements TranscriptionistWorklistItemComparableExtractor {
	private final WorkflowTranscriptionStateProducer mStateProducer;

	public TranscriptionStateExtractor(WorkflowTranscriptionStateProducer stateProducer) {
		mStateProducer = stateProducer;
	}

	@Override
	public Comparable extractValue(TranscriptionistWorklistItem item) {
		return mStateProducer.findState(item);
	}

}

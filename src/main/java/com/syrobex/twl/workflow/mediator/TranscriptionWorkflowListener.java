/*
 * The callbacks cover one opened item's lifecycle: it becomes current or is backgrounded, it is
 * refreshed with new item data, and it is finally confirmed and closed.
 */
package com.syrobex.twl.workflow.mediator;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

import java.util.List;

/**
 * Receives the workflow notifications for an opened transcription item.
 */
public interface TranscriptionWorkflowListener {
	public void markedAsCurrent();

	public void toFront();

	public void itemBackgrounded();

	public void itemRefreshed(TranscriptionistWorklistItem item);

	public List<String> confirmItemClosing();

	public void closed();
}

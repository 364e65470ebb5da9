/*
 * Contract between the panel and its container: the three components to lay out, session shutdown,
 * injection of the TranscriptionControl, and transcription requests together with their
 * transcribability check.
 */
package com.syrobex.twl.totranscribe;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.table.TableCallback;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;

import javax.swing.JComponent;

public interface ToTranscribePanelInterface extends TableCallback
{
	JComponent getStatusArea();

	JComponent getFilterPanel();

	JComponent getTable();

	void handleSessionClosed();

	void selectTranscriptionistWorklistTab();

	void setTranscriptionControl(TranscriptionControl control);

	@Override
	void refreshResults();

	TableSelection getSelection();

	void fireTranscriptionRequest(TranscriptionistWorklistItem selectedWorklistItem);

	boolean couldBeTranscribable(TranscriptionistWorklistItem item);
}

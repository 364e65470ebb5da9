/*
 * Callbacks for the record, play, fast-forward and fast-rewind buttons; each gets the pressed
 * state and returns a boolean.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

public interface DictationWorkflowListener {
	public boolean handleRecordButton(boolean pressed);

	public boolean handlePlayButton(boolean pressed);

	public boolean handleFastForwardButton(boolean pressed);

	public boolean handleFastRewindButton(boolean pressed);
}

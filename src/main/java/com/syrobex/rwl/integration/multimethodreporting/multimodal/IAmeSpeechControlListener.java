/*
 * Implements the speech-control listener callbacks by only tracing each callback's name; the
 * control, result and failure reason arguments are ignored. The class shares its simple name with
 * the interface it implements, which is why that interface is written fully qualified.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.logging.DebugManager;
import com.mmodal.cds.interactive.AsyncResult;
import com.mmodal.cds.interactive.IAmeSpeechControl;

public class IAmeSpeechControlListener implements com.mmodal.cds.interactive.IAmeSpeechControlListener {

	public void commandExecuted(final IAmeSpeechControl control, final AsyncResult result) {
		DebugManager.getDefault().printTrace("commandExecuted");
	}

	public void commandFailed(final IAmeSpeechControl control, final AsyncResult result, final String reason) {
		DebugManager.getDefault().printTrace("commandFailed");
	}

	public void textDictated(final IAmeSpeechControl control, final AsyncResult result) {
		DebugManager.getDefault().printTrace("textDictated");
	}

	public void performCorrection(final IAmeSpeechControl control, final AsyncResult result) {
		DebugManager.getDefault().printTrace("performCorrection");
	}
}

/*
 * Logs each capture-recorder event, including whether WAV and edit streams are present, and takes
 * no other action.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.mmodal.cds.capture.ICaptureRecorderListener;
import com.mmodal.cds.capture.IRecorderEventData;

public class RecorderListener implements ICaptureRecorderListener {

	@Override
	public void audioAvailable(IRecorderEventData eventData) {
		// eventData must be non-null; only the presence of the two streams is read, and no audio
		// is consumed.
		DebugUtilities.printDebug("audioAvailable: hasWavStream[" + eventData.hasWavStream() + "], " + "hasEditStream[" + eventData.hasEditStream()
		        + "]");
	}

	@Override
	public void audioCanceled(int code, String description) {
		DebugUtilities.printDebug("audioCanceled: " + code + ", description:" + description);
	}

	@Override
	public void audioFinalized(IRecorderEventData eventData) {
		DebugUtilities.printDebug("audioFinalized: hasWavStream[" + eventData.hasWavStream() + "], " + "hasEditStream[" + eventData.hasEditStream()
		        + "]");
	}

	@Override
	public void audioInitialized() {
		DebugUtilities.printDebug("audioInitialized");
	}

	@Override
	public void audioResumed(IRecorderEventData eventData) {
		DebugUtilities.printDebug("audioResumed");
	}

}

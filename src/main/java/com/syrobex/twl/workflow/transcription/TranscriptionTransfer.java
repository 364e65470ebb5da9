/*
 * Sends a finished transcription report to the PACS through the transcriptionist workflow service
 * while a progress dialog is shown. If the call fails, it logs the exception, shows an error
 * dialog and returns false.
 */
package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.twl.dataservice.TranscriptionistDataService;

import java.awt.Window;
import java.util.Date;

import javax.swing.JOptionPane;

public class TranscriptionTransfer {

	public static boolean sendToPacs(final Window parentWindow, final TranscriptionistDataService dataService, final TranscriptionistItemId itemId, final String report) {
		// Has to run on the Swing event dispatch thread, since it opens dialogs parented to
		// parentWindow.
		EventQueueUtilities.ensureEventDispatcherThread();

		ProgressDialog pd = new ProgressDialog(parentWindow, "Transfering Report", "Sending report to the PACS", null, null, 120L, false);
		pd.setCallable(new CancellableCallable() {
			@Override
			public Void call() throws ServiceException {
				dataService.getTranscriptionistWorkflowService().finishTranscription(itemId, new Date(), new Report(report));
				return null;
			}
			@Override
			public void cancel() {
				throw new UnsupportedOperationException("Can't cancel this operation because there is no way to atomically undo its side effects.");
			}
		});

		pd.show();
		// Failure is detected after show returns by checking the throwable the dialog captured
		// from call. A ServiceException from finishTranscription therefore ends up here and yields
		// false, while true means the call finished without one.
		if (pd.getThrowable() != null) {
			DebugUtilities.printException("An exception occured while trying to send the transcription to the pacs.", pd.getThrowable());
			MultiMonitorOptionDialog.showMessageDialog(
					parentWindow,
					"An error occured while sending the transcription to the PACS. Please try again later.",
					"Send to PACS Failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}

/*
 * Runs a PACS image upload as a background Worker behind a progress dialog. startSend always
 * builds the dialog and WorkerController on the Swing event thread, and blocks a caller on any
 * other thread until that is done. call performs the upload and returns the count. handleSuccess,
 * handleCancel and handleException each run the finish callback, which restores the default
 * cursor, pauses half a second, hides the dialog and then runs the caller's callback.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressMeterDialog;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class PacsSendWorker implements Worker {
	private ToolContext parent;
	private UploadTask sender;
	private CompletionCallback onFinished;

	/**
	 * Overload with a callback that does nothing.
	 */
	public static WorkerController startSend(ToolContext parent, UploadTask sender) {
		return startSend(parent, sender, new CompletionCallback() {
			@Override
			public void onComplete() {
			}
		});
	}

	public static WorkerController startSend(final ToolContext parent, final UploadTask sender, final CompletionCallback onFinished) {
		if (SwingUtilities.isEventDispatchThread()) {
			return showProgressAndStart(parent, sender, onFinished);
		}

		// A one-element array lets the Runnable hand the controller back out, because an anonymous
		// class may only capture final locals.
		final WorkerController[] controther = new WorkerController[1];
		try {
			// invokeAndWait returns only after run has finished, so the array slot is filled when
			// it is read below.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					controther[0] = PacsSendWorker.showProgressAndStart(parent, sender, onFinished);
				}
			});
		} catch (InterruptedException ex) {
			// An interruption or a failure during setup is wrapped in TaskRuntimeException.
			throw new TaskRuntimeException(ex);
		} catch (InvocationTargetException ex) {
			throw new TaskRuntimeException(ex);
		}

		return controther[0];
	}

	private static WorkerController showProgressAndStart(final ToolContext parent, final UploadTask sender, final CompletionCallback chain) {
		// Progress dialog, handed to the upload task below
		final ProgressMeterDialog progressDialog = new ProgressMeterDialog(parent, IconLoader.getIcon("connect-to-server.png"), "Sending images...");

		CompletionCallback finish = new CompletionCallback() {
			@Override
			public void onComplete() {
				// Cursor type 0 is Cursor.DEFAULT_CURSOR, undoing the wait cursor set when the
				// dialog opens.
				parent.setCursor(new Cursor(0));
				try {
					// An interruption only cuts this pause short; the dialog is still hidden and
					// the chain still runs.
					Thread.sleep(500L);
				} catch (InterruptedException ex) {
				}

				progressDialog.setVisible(false);

				if (chain != null) {
					chain.onComplete();
				}
			}
		};
		PacsSendWorker pacsSendWorker = new PacsSendWorker(parent, sender, finish);

		WorkerController controller = new WorkerController(pacsSendWorker);

		// The upload reports progress to this dialog, and cancelling the dialog goes through the
		// controller.
		sender.setProgressMeter(progressDialog);
		progressDialog.setCancellable(controller);
		// Cursor type 3 is Cursor.WAIT_CURSOR; the finish callback resets it.
		parent.setCursor(new Cursor(3));
		progressDialog.setVisible(true);
		return controller;
	}

	public PacsSendWorker(ToolContext parent, UploadTask sender, CompletionCallback onFinished) {
		this.parent = parent;
		this.sender = sender;
		this.onFinished = onFinished;
	}

	@Override
	public Object call() throws Exception {
		DebugManager.getDefault().printTrace("====[ Sending Images To PACS ]====");
		// The upload's int result is boxed here and unboxed again in handleSuccess.
		return new Integer(this.sender.upload());
	}

	@Override
	public void handleCancel() {
		// Cancels the upload and closes the progress UI first. If the sender is still CONNECTING,
		// only a status-bar message follows; otherwise a dialog warns that some images may already
		// have gone.
		this.sender.cancel();
		onFinished.onComplete();
		if (this.sender.isInState(UploadState.CONNECTING))
			this.parent.getStatusBar().setMessage("Sending images to PACS successfully cancelled.");
		else
			MultiMonitorOptionDialog.showConfirmDialog(this.parent, "Send images to PACS cancelled.\nSome images might have been uploaded...",
					"Sending images to PACS", -1, 2);
	}

	public void showSentMessage(int numberSent) {
		DebugManager.getDefault().printTrace("successfully sent images to PACS");
		ToolContext primeTool = this.parent;
		if (primeTool != null) {
			// Chooses singular or plural: 1 gives '1 image sent to PACS', 5 gives '5 images sent
			// to PACS'.
			String imageText = numberSent == 1 ? " image " : " images ";

			primeTool.getStatusBar().setMessage(String.valueOf(numberSent) + imageText + "sent to PACS");
		}
	}

	public void showError() {
		String error = UploadTaskFactory.getUploadErrorMessage(this.sender);
		DebugManager.getDefault().printError(error);
		MultiMonitorOptionDialog.showConfirmDialog(this.parent, error, "Error sending images to PACS", -1, 0);
	}

	@Override
	public void handleSuccess(Object result) {
		this.onFinished.onComplete();
		// Success is decided by sender.isSuccessful, not by the result, so a call that returned
		// normally can still lead to showError.
		if (this.sender.isSuccessful())
			showSentMessage(((Integer) result).intValue());
		else
			showError();
	}

	@Override
	public void handleException(Exception cause) {
		Log.exception("Unexpected Exception.", cause);
		// XXX shold we show some indication of failure?
		this.onFinished.onComplete();
	}

}

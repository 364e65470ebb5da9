/*
 * Progress window with a determinate 0 to 100 bar that a ProgressMeter caller advances, labeled
 * with the message and a percentage. Cancellation is recorded in a flag, so a controller attached
 * later through setCancellable is cancelled at once.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Worker.WorkerController;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;

public class ProgressMeterDialog extends ProgressDialog implements ProgressMeter {

	private JProgressBar mProgressBar;

	private WorkerController mController;

	private boolean isCancelled;

	private String mActionMessage;

	public ProgressMeterDialog(Window owner, ImageIcon image, String message) {
		super(owner, image, message);
	}

	public JProgressBar createProgressBar(String message) {
		// Runs from the superclass constructor, so the message is captured here before
		// getProgressString needs it.
		mActionMessage = message;
		JProgressBar progress = new JProgressBar();
		progress.setEnabled(true);
		progress.setStringPainted(true);
		progress.setIndeterminate(false);
		progress.setBorderPainted(true);
		progress.setMaximum(100);
		progress.setMinimum(0);
		progress.setString(getProgressString(0));
		progress.setValue(0);

		mProgressBar = progress;

		return progress;
	}

	public String getProgressString(int percentageComplete) {
		// For example, the message "Saving" with 42 gives "Saving (42%)".
		return new StringBuffer(mActionMessage).append(" (").append(percentageComplete).append("%)").toString();
	}

	public void setCancellable(WorkerController controller) {
		mController = controller;
		if(isCancelled) {
			mController.cancel();
		}
	}

	public void cancel() {
		isCancelled = true;
		if (mController != null) {
			mController.cancel();
		}
	}

	public void advanceMeter(final double percentageComplete) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {

			public void run() {
				// Converts the fraction to a percent by truncation, so 0.257 gives 25.7 and then
				// 25; Swing updates go through EventQueueUtilities.invokeNowOrLater.
				int integer = (int) (percentageComplete * 100);
				mProgressBar.setValue(integer);
				mProgressBar.setString(getProgressString(integer));
			}
		});
	}
}

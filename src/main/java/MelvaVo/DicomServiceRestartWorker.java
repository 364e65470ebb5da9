/*
 * Restarts the DICOM service and reflects the outcome in a status label, an icon and a restart
 * button. call reads the service's startup time, sends the restart command, then polls until a
 * different startup time is reported, which counts as the service having come back. A failed send
 * or a timeout ends call with an IOException. The handle methods then set the label text, icon and
 * button state for cancel, success or error.
 */
package MelvaVo;

import GuiUtilities.Worker.Worker;

import java.io.IOException;
import java.net.ProtocolException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class DicomServiceRestartWorker implements Worker {
	public static final String RUNNING_STATUS_MESSAGE = Messages.getMessage("DicomServiceRestartWorker.ServiceIsRunning.Status.Message");
	public static final String STOPPED_STATUS_MESSAGE = Messages.getMessage("DicomServiceRestartWorker.ServiceIsStopped.Status.Message");
	public static final String NOT_INSTALLED_STATUS_MESSAGE = Messages.getMessage("DicomServiceRestartWorker.ServiceNotInstalled.Status.Message");
	public static final String UNKNOWN_STATUS_MESSAGE = Messages.getMessage("DicomServiceRestartWorker.ServiceStatusUnknown.Status.Message");

	public static final ImageIcon RED_ICON = IconLoader.getScaledIcon("redcircle.gif", 16, 16);
	public static final ImageIcon GREEN_ICON = IconLoader.getScaledIcon("greencircle.gif", 16, 16);
	public static final ImageIcon BLACK_ICON = IconLoader.getScaledIcon("blackcircle.gif", 16, 16);

	/**
	 * Polling limit for waitForServiceChange: 20 * 1000 = 20000 ms, so roughly 40 polls at the 500
	 * ms sleep.
	 */
	private static final int RESTART_TIMEOUT_MS = 20 * 1000;

	private JLabel statusLabel;
	private JButton restartButton;

	public DicomServiceRestartWorker(JLabel statusLabel, JButton restartButton) {
		this.statusLabel = statusLabel;
		this.restartButton = restartButton;
	}

	public Object call() throws Exception {
		// Read before the restart so that any later, different value marks a new run; an
		// IOException here leaves call before any restart command is sent.
		long startupTime = DicomScpClient.getStartupTime();

		if (!DicomScpClient.restart()) {
			throw new IOException("Could not send restart command") {
			};
		}

		if (!waitForServiceChange(startupTime)) {
			throw new IOException("Timeout waiting for service to re-apear after restart.") {
			};
		}

		return null;
	}

	private boolean waitForServiceChange(long originalStartupTime) {
		long startTime = System.currentTimeMillis();

		while (true) {
			try {
				// Read errors are ignored and polling continues, since the service may not answer
				// while it restarts.
				if (DicomScpClient.getStartupTime() != originalStartupTime) {
					return true;
				}
			} catch (IOException ex) {
			}

			// Checked only after a poll, so at least one poll happens even with a zero limit.
			if (System.currentTimeMillis() - startTime > RESTART_TIMEOUT_MS) {
				return false;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
			}
		}
	}

	public void handleCancel() {
		statusLabel.setText(UNKNOWN_STATUS_MESSAGE);
		statusLabel.setIcon(BLACK_ICON);
		restartButton.setEnabled(true);
	}

	public void handleSuccess(Object result) {
		statusLabel.setText(RUNNING_STATUS_MESSAGE);
		statusLabel.setIcon(GREEN_ICON);
		restartButton.setEnabled(true);
	}

	public void handleException(Exception ex) {
		// A ProtocolException leaves the state unknown; any other exception, including the
		// IOExceptions thrown by call, shows the service as stopped.
		if (ex instanceof ProtocolException) {
			statusLabel.setText(UNKNOWN_STATUS_MESSAGE);
			statusLabel.setIcon(BLACK_ICON);
		} else {
			statusLabel.setText(STOPPED_STATUS_MESSAGE);
			statusLabel.setIcon(RED_ICON);
		}
		restartButton.setEnabled(false);
	}
}

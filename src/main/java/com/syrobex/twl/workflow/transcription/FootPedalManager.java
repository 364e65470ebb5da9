/*
 * Connects to one USB HID foot pedal through javahidapi on Windows and turns changes in its report
 * byte into FootPedalEvents for registered listeners. The constructor registers a
 * FootPedalCommandConverter for the given provider as the first listener, loads the native
 * library, gets the HIDManager and opens the device by vendor and product id. A pooled background
 * task then reads the device with a one-second timeout until handleSessionClosed sets the done
 * flag. Each changed byte is dispatched on the Swing event thread with invokeAndWait. Caught setup
 * exceptions and the end of the read loop both call cleanup, which closes the device and releases
 * the manager.
 */
package com.syrobex.twl.workflow.transcription;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceNotFoundException;
import com.codeminders.hidapi.HIDManager;
import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.audio.StreamerStateProvider;
import com.syrobex.lib.desktoputilities.audio.ui.FootPedalEvent;
import com.syrobex.lib.desktoputilities.audio.ui.FootPedalEventListener;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.twl.workflow.footpedal.FootPedalCommandConverter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class FootPedalManager {

	/**
	 * Vendor and product ids passed to openById to select the pedal.
	 */
	private static final int VEC_VENDOR_ID = 1523;
	private static final int VEC_INFINITY_HID_DEVICE_ID = 255;

	private static final String VEC_INFINITY = "VEC Infinity";
	private static final String FOOT_PEDAL_WILL_NOT_BE_AVAILABLE = "The foot pedal integration will not be available.";
	private static final String DISCONNECT_ERROR = "An error occured trying to disconnect from the foot pedal device.";

	private static final int STOP_COMMAND_REPORT_BYTE = 0;

	private HIDManager mHIDManager = null;

	/**
	 * Filled by addFootPedalEventListener and iterated by dispatchFootPedalEvent on the event
	 * thread.
	 */
	private List mListeners = Lists.newArrayList();
	/**
	 * Accessed only through the synchronized getIsDone and setIsDone, so the reader thread sees
	 * the update made by handleSessionClosed.
	 */
	private boolean mDone = false;

	private HIDDevice mDeviceHandle = null;

	/**
	 * On non-Windows platforms this returns before any listener is added or hidapi is loaded.
	 * Listeners added afterwards are kept but never receive events.
	 */
	public FootPedalManager(StreamerStateProvider provider) {
		// Initialize the foot pedal associated with the provider
		if (!PlatformUtilities.isWindows()) {
			DebugUtilities
					.printTrace("Not running on the Windows platform. The foot pedal integration will not be available.");
			return;
		}

		FootPedalEventListener converter = new FootPedalCommandConverter(provider);
		addFootPedalEventListener(converter);

		try {
			ClassPathLibraryLoader.loadNativeHIDLibrary();
			DebugUtilities.printDebug("Load of HIDManager instance of javahidapi.");
			mHIDManager = HIDManager.getInstance();
			// A null manager is only logged and connectToFootPedal still runs. Its openById call
			// then throws NullPointerException, which connectToFootPedal catches, logs and answers
			// with cleanup.
			if (mHIDManager == null) {
				DebugManager
						.getDefault()
						.printError(
								"Unable to retrieve an instance of the HIDManager from the javahidapi. The foot pedal integration will not be available.");
			}
			// Returns once the reader task is submitted, since the reading itself runs on a pooled
			// thread.
			connectToFootPedal();
		} catch (IOException ex) {
			DebugUtilities.printException("An error occured trying to connect to the " + VEC_INFINITY + " foot pedal. "
					+ FOOT_PEDAL_WILL_NOT_BE_AVAILABLE, ex);
			cleanup();
		}
	}

	public void addFootPedalEventListener(FootPedalEventListener l) {
		mListeners.add(l);
	}

	/**
	 * Only sets the done flag and returns at once. The reader loop sees the flag after its current
	 * read returns, within about the one-second timeout, and then runs cleanup on its own thread.
	 */
	public void handleSessionClosed() {
		DebugUtilities
				.printDebug("Closing the FootPedalManager - sleeping for 1 second first to allow the blocking read to return.");
		setIsDone(true);
	}

	private void connectToFootPedal() {
		try {
			// Open the VEC USB HID device
			mDeviceHandle = mHIDManager.openById(VEC_VENDOR_ID, VEC_INFINITY_HID_DEVICE_ID, null);
			// Without a device, no reader task is started.
			if (mDeviceHandle == null) {
				DebugUtilities
						.printTrace("The "
								+ VEC_INFINITY
								+ " device was not found by the javahidapi's HIDManager. The foot pedal integration will not be available.");
				return;
			}

			readFromFootPedal(mDeviceHandle);
		} catch (HIDDeviceNotFoundException ex) {
			DebugUtilities.printException("The " + VEC_INFINITY + " device was not found by the javahidapi's "
					+ "HIDManager. " + FOOT_PEDAL_WILL_NOT_BE_AVAILABLE, ex);
			cleanup();
		} catch (IOException ex) {
			DebugUtilities.printException("An error occured trying to connect to the " + VEC_INFINITY + " foot pedal. "
					+ FOOT_PEDAL_WILL_NOT_BE_AVAILABLE, ex);
			cleanup();
		} catch (NullPointerException ex) {
			DebugUtilities.printException("An error occured trying to connect to the " + VEC_INFINITY + " foot pedal. "
					+ FOOT_PEDAL_WILL_NOT_BE_AVAILABLE, ex);
			cleanup();
		}
	}

	private synchronized boolean getIsDone() {
		return mDone;
	}

	private synchronized void setIsDone(boolean b) {
		mDone = b;
	}

	private void readFromFootPedal(final HIDDevice device) {
		Runnable r = new Runnable() {

			// Last report value dispatched, starting at 0. A first report of 0 is therefore never
			// dispatched, and repeats of the same value are skipped.
			private int mLastcommand = 0;

			@Override
			public void run() {
				try {
					// Receives each read, but only buf[0] is used.
					byte buf[] = new byte[2048];
					DebugUtilities.printDebug("Enabling blocking reads on the foot pedal device.");
					device.enableBlocking();
					while (!getIsDone()) { // use timeout to exit loop if we're
											// terminating the session
						// check for command from foot pedal (1000 mS == 1 sec
						// timeout)
						int oldVal = device.readTimeout(buf, 1000);

						// A timeout returns 0 without new data, so buf[0] still holds the previous
						// report, which equals mLastcommand and is skipped.
						if (oldVal > 1) {
							DebugUtilities
									.printDebug("More than one report byte unexpectedly returned in readTimeout call to hidapi. Only the first byte will ne processed.");
						}

						// Example: reports 1, 1, 0 give one dispatch for 1, none for the repeated
						// 1, and one for 0 because it differs from the last command.
						byte report = buf[0];
						if (mLastcommand != report) {
							mLastcommand = report;
							// invokeAndWait holds the reader until all listeners finish on the
							// event thread, so events are handled one at a time and in order.
							SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									dispatchFootPedalEvent(report);
								}
							});
						}
					}
				} catch (Exception ex) {
					// Any exception ends the loop for good, including a listener's exception
					// wrapped by invokeAndWait or an interruption. No reconnect is attempted.
					DebugUtilities.printTrace("There was a problem receiving information from the " + VEC_INFINITY
							+ " foot pedal: " + ex + ". Connection to the foot pedal was lost.");
				} finally {
					// Runs on the reader thread whether the loop ended through the done flag or an
					// exception.
					cleanup();
				}
			}
		};
		// Submitted to a shared thread cache, so the blocking reads stay off the caller's thread.
		CallableUtilities.getUnderlyingThreadCache().submit(r);
	}

	/**
	 * Runs on the event dispatch thread. report is the byte widened with its sign, so a byte above
	 * 127 arrives negative, for example 0x80 becomes -128.
	 */
	private void dispatchFootPedalEvent(int report) {
		for (Iterator e = mListeners.iterator(); e.hasNext();) {
			FootPedalEventListener l = (FootPedalEventListener) e.next();
			// A new event is built for each listener from the same report value.
			FootPedalEvent evt = new FootPedalEvent(report);
			DebugUtilities.printDebug("Dispatching a foot pedal event " + "(" + evt.toString() + ") to listeners.");
			l.footPedalChanged(evt);
		}
	}

	/**
	 * Clean up javahid stuff
	 */
	private void cleanup() {
		try {
			DebugUtilities.printTrace("Closing the FootPedalManager's access to the device.");
			// Checking for null and then resetting to null makes a second cleanup call skip work
			// already done.
			if (mDeviceHandle != null) {
				mDeviceHandle.close();
				mDeviceHandle = null;
			}
		} catch (IOException ex) {
			DebugUtilities.printTrace(DISCONNECT_ERROR, ex);
		}

		DebugUtilities.printTrace("Releasing the FootPedalManager's access to the hidapi's HID manager.");
		// Still reached when closing the device throws, because that IOException is caught above.
		if (mHIDManager != null) {
			mHIDManager.release();
			mHIDManager = null;
		}
	}
}

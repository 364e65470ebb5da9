/*
 * Receives SpeechMike device callbacks through a COM bridge and relays them to registered
 * SpeechMikeListener objects. getComClassMethodDefinition tells the bridge which dispatch ids map
 * to which methods of this object. Each such method wraps a loop over the listeners in a Runnable
 * and submits it to one shared BoundedExecutor, rather than calling listeners on the caller's
 * thread. This object's monitor guards the listener list. Each dispatch iterates over a copy taken
 * when the Runnable runs, so listeners may be added, removed or cleared by shutDown while events
 * are being delivered.
 */
package com.syrobex.rwl.integration.speechmike.com32server;

import com.syrobex.lib.com32bridge.AbstractCom32ServerEventObject;
import com.syrobex.lib.com32bridge.ComClassMethodDefinition;
import com.syrobex.lib.com32bridge.ComMethodDefinition;
import com.syrobex.rwl.integration.speechmike.SpeechMikeListener;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpeechMikeEventHandler extends AbstractCom32ServerEventObject implements SpeechMikeListener {
	
	/**
	 * The same identifier literal is passed as the first constructor argument of
	 * SpeechMikeInvoker, so the two must be changed together.
	 */
	private static final String DEFAULT_INTERFACE_ID = "{AAA44754-CC81-4692-91AF-7064E58EB22A}";
	private static final String DEFAULT_CALLBACK_INTERFACE_ID = "{D7540EDE-E5D5-422C-AD4A-A7324431F640}";
	
	/**
	 * Raw list of SpeechMikeListener, touched only inside this class's synchronized methods.
	 */
	private final List mListeners = new ArrayList();

	/**
	 * A single executor, created with a bound of 1, shared by every callback; all listener
	 * notifications pass through it.
	 */
	private final BoundedExecutor mBoundedExecutor = new BoundedExecutor(1);
	 
	
	public SpeechMikeEventHandler() {
		super(DEFAULT_INTERFACE_ID, DEFAULT_CALLBACK_INTERFACE_ID);
	}
	
	public synchronized void addListener(SpeechMikeListener listener) {
		mListeners.add(listener);
	}
	
	public synchronized void removeListener(SpeechMikeListener listener) {
		mListeners.remove(listener);
	}
	
	/**
	 * Only drops the listeners; the executor keeps running. Callbacks that still arrive submit
	 * Runnables that find an empty list and notify no one.
	 */
	public synchronized void shutDown() {
		mListeners.clear();
	}
	
	/**
	 * Returns a new copy so the loops below iterate without holding the lock. A listener that
	 * calls addListener or removeListener during a notification therefore cannot cause a
	 * ConcurrentModificationException.
	 */
	private synchronized List getListeners() {
		return new ArrayList(mListeners);
	}

	/**
	 * Each entry pairs a dispatch id with the name and parameter types of a public method below,
	 * and this object is passed as the target. A rename or signature change on either side must be
	 * mirrored on the other. The ids are not contiguous: 9 is followed by 16.
	 */
	public ComClassMethodDefinition getComClassMethodDefinition() {
		List methods = new ArrayList();
		methods.add(new ComMethodDefinition(Integer.valueOf(1), "deviceConnected", new Class[] { int.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(2), "deviceDisconnected", new Class[] { int.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(3), "buttonEvent", new Class[] { int.class, int.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(4), "barCodeEvent", new Class[] { int.class, String.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(5), "batteryStatusChanged", new Class[] { int.class, Object.class })); 
		methods.add(new ComMethodDefinition(Integer.valueOf(6), "usbGapDetected", new Class[] { int.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(7), "wirelessStatusChanged", new Class[] { int.class, Object.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(8), "dockStatusChanged", new Class[] { int.class, Object.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(9), "firmwareUpgradeProgress", new Class[] { int.class, int.class }));
		methods.add(new ComMethodDefinition(Integer.valueOf(16), "firmwareTransferError", new Class[] { int.class, Object.class }));
		return new ComClassMethodDefinition(DEFAULT_INTERFACE_ID, DEFAULT_CALLBACK_INTERFACE_ID, this, methods);
	}

	/**
	 * Parameters are final so the anonymous Runnable can capture them. The listener snapshot is
	 * taken when the Runnable runs, not when the callback arrives, so a listener removed in
	 * between is not notified. Every method below follows the same pattern.
	 */
	public void deviceConnected(final int deviceId) {		
		execute(new Runnable() {
			public void run() {
				// If a listener throws, the rest of this loop is skipped for that event.
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.deviceConnected(deviceId);
				}
			}
		});
	}
	
	public void deviceDisconnected(final int deviceId) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.deviceDisconnected(deviceId);
				}
			}
		});
	}
	
	public void buttonEvent(final int deviceId, final int messageId) {		
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.buttonEvent(deviceId, messageId);
				}
			}
		});
	}
	
	/**
	 * barCode is forwarded exactly as received, with no check for null.
	 */
	public void barCodeEvent(final int deviceId, final String barCode) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.barCodeEvent(deviceId, barCode);
				}
			}
		});
	}
	
	/**
	 * This and the following Object-typed status arguments are forwarded untouched; reading their
	 * content is left to the listeners.
	 */
	public void batteryStatusChanged(final int deviceId, final Object batteryStatus) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.batteryStatusChanged(deviceId, batteryStatus);
				}
			}
		});
	}
	
	public void usbGapDetected(final int deviceId) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.usbGapDetected(deviceId);
				}
			}
		});
	}
	
	public void wirelessStatusChanged(final int deviceId, final Object status) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.wirelessStatusChanged(deviceId, status);
				}
			}
		});
	}
	
	public void dockStatusChanged(final int deviceId, final Object status) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.dockStatusChanged(deviceId, status);
				}
			}
		});
	}
	
	/**
	 * progress is passed on as the raw int from the bridge, with no range check.
	 */
	public void firmwareUpgradeProgress(final int deviceId, final int progress) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.firmwareUpgradeProgress(deviceId, progress);
				}
			}
		});
	}
	
	public void firmwareTransferError(final int deviceId, final Object status) {
		execute(new Runnable() {
			public void run() {
				for (Iterator iter = getListeners().iterator(); iter.hasNext();) {
					SpeechMikeListener listener = (SpeechMikeListener)iter.next();
					listener.firmwareTransferError(deviceId, status);
				}
			}
		});
	}
	
	/**
	 * The single submission point for all ten callbacks, so replacing the executor changes
	 * delivery for every event type.
	 */
	private void execute(Runnable runnable) {
		mBoundedExecutor.execute(runnable);
	}
}

/*
 * Process-wide singleton that routes microphone-button commands to the listeners of whichever
 * order is current. Listeners are registered per order id, and setCurrentItem chooses the order
 * that fireEvent targets. Parking clears the current order only if it is that order, while closing
 * also drops that order's listeners. Each method first calls ensureEventDispatcherThread; the
 * shared map and current id have no other synchronisation.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpeechmikeButtonRelayManager {

	public static final String SEND_TO_TRANSCRIPTIONIST_ACTION_COMMAND = "Send to transcriptionist from microphone";
	public static final String SEND_TO_TRANSCRIPTIONIST_AND_OPEN_NEXT_ACTION_COMMAND = "Send to transcriptionist from microphone and automatically open next order";
	public static final String SEND_TO_TRANSCRIPTIONIST_AND_RETURN_ACTION_COMMAND = "Send to transcriptionist from microphone and return to worklist";
	public static final String PROMOTE_PRIORITY_OF_CURRENT_ORDER_ACTION_COMMAND = "Promote the priority of the current order";

	private static final SpeechmikeButtonRelayManager mInstance = new SpeechmikeButtonRelayManager();

	private UniversalWorkflowItemId mWorkflowItemId;

	public static SpeechmikeButtonRelayManager getInstance() {
		return mInstance;
	}

	/**
	 * Maps an order id to its list of listeners. Lists only grow, until closeItem removes the
	 * whole entry for that order.
	 */
	private Map mActionListeners = new HashMap();

	public void setCurrentItem(UniversalWorkflowItemId id) {
		EventQueueUtilities.ensureEventDispatcherThread();
		mWorkflowItemId = id;
	}

	/**
	 * Parking leaves the order's listeners registered, so they receive events again once it is
	 * made current.
	 */
	public void parkItem(UniversalWorkflowItemId id) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (itemIsCurrent(id)) {
			mWorkflowItemId = null;
		}
	}

	public void closeItem(UniversalWorkflowItemId id) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (itemIsCurrent(id)) {
			mWorkflowItemId = null;
		}
		mActionListeners.remove(id);
	}

	/**
	 * Duplicates are not filtered, so a listener added twice for the same order gets each event
	 * twice.
	 */
	public void addListener(UniversalWorkflowItemId id, ActionListener l) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (!mActionListeners.containsKey(id)) {
			mActionListeners.put(id, new ArrayList());
		}
		((List)mActionListeners.get(id)).add(l);
	}

	/**
	 * Nothing happens when there is no current order or it has no listeners. Otherwise each
	 * listener, in registration order, gets its own ActionEvent carrying the command string.
	 */
	public void fireEvent(Object source, String actionCommand) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (mWorkflowItemId == null) {
			return;
		}
		List listeners = (List)mActionListeners.get(mWorkflowItemId);
		if (listeners == null) {
			return;
		}
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			ActionListener listener = (ActionListener)iter.next();
			listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, actionCommand));
		}
	}

	/**
	 * A null current id never matches, so park and close do nothing while no order is current.
	 */
	private boolean itemIsCurrent(UniversalWorkflowItemId id) {
		return mWorkflowItemId != null && mWorkflowItemId.equals(id);
	}
}

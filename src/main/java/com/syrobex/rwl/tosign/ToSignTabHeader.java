/*
 * A counter tab header titled "To Sign", with the contract icon, whose counter text is the signing
 * worklist size. setSigningWorklistSize must run on the event dispatch thread. It turns
 * UNKNOWN_WORKLIST_SIZE into "?" and any other number into its decimal text, logs only when the
 * text changes, and always pushes the text to the model and repaints.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.util.ui.GuiCache;

public class ToSignTabHeader extends CounterTabHeader {

	private static final String UNKNOWN_WORKLIST_SIZE_LABEL = "?";
	public static final int UNKNOWN_WORKLIST_SIZE = -1;
	/**
	 * Starts as "?", so the first real count is logged as a change.
	 */
	private String mSigningWorklistSizeString = UNKNOWN_WORKLIST_SIZE_LABEL;

	public ToSignTabHeader() {
		super(new CounterTabHeaderModel("To Sign"), GuiCache.loadImage("contract.png"));
	}

	public void setSigningWorklistSize(int signingWorklistSize) {
		EventQueueUtilities.ensureEventDispatcherThread();
		String previousSize = mSigningWorklistSizeString;
		// Only -1 counts as unknown; other negative numbers are shown as they are, e.g. -2 gives
		// "-2".
		if (signingWorklistSize == UNKNOWN_WORKLIST_SIZE) {
			mSigningWorklistSizeString = UNKNOWN_WORKLIST_SIZE_LABEL;
		} else {
			mSigningWorklistSizeString = Integer.toString(signingWorklistSize);
		}
		if (!previousSize.equals(mSigningWorklistSizeString)) {
			DebugManager.getDefault().printTrace("ToSign worklist size is now: " + mSigningWorklistSizeString);
		}
		// The model is updated and repainted even when the text did not change.
		getModel().setCounterValue(mSigningWorklistSizeString);
		getComponent().revalidate();
		getComponent().repaint();
	}
}

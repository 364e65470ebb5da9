/*
 * Runs a reservation only when the local transcription state allows it, and times the reservation.
 * execute unwraps the reservation item into a worklist item. It asks the item utilities whether
 * that item can be reserved given the tracker, and only then calls the subclass's reserve, tracing
 * the elapsed milliseconds around it. An item that is refused returns quietly, without an
 * exception.
 */
package com.syrobex.twl.table;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationCall;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

public abstract class AbstractReservationCall implements ReservationCall {
	private final LocalTranscriptionStateTracker mTracker;

	public AbstractReservationCall(LocalTranscriptionStateTracker tracker) {
		mTracker = tracker;
	}

	@Override
	public void execute(ReservationItem item, ReservationUser user) throws ServiceException {
		// The cast assumes each ReservationItem passed in wraps a TranscriptionistWorklistItem;
		// any other underlying object fails with ClassCastException before the check runs.
		TranscriptionistWorklistItem twlItem = (TranscriptionistWorklistItem) item.getUnderlyingObject();

		if (!TranscriptionistWorklistItemUtils.canReserve(twlItem, mTracker)) {
			return;
		}

		DebugUtilities.printTrace("Reserving transcriptionist item ID: " + twlItem.getDictationId());
		long start = System.currentTimeMillis();
		reserve(item, user);
		long end = System.currentTimeMillis();
		DebugUtilities.printTrace(">> Reserving item took: " + (end - start) + " ms");
	}

	/**
	 * Subclasses make the real service call here. It runs only after canReserve has passed, and a
	 * ServiceException propagates out of execute unchanged.
	 */
	public abstract void reserve(ReservationItem item, ReservationUser user) throws ServiceException;
}

/*
 * Answers the reservation GUI's reserve and unreserve checks by unwrapping the item's
 * WorklistOrder and asking WorklistOrderUtils. Only the reserve check uses the local order state
 * tracker given to the constructor.
 */
package com.syrobex.rwl.todo.table.actions;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationAvailability;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;

public class WorklistReservationAvailability implements ReservationAvailability {
	private final LocalOrderStateTracker mOrderStateTracker;
	
	public WorklistReservationAvailability(LocalOrderStateTracker orderStateTracker) {
	    mOrderStateTracker = orderStateTracker;
    }

	public boolean canUnreserve(ReservationItem item) {
		// The cast requires items whose underlying object is a WorklistOrder, as
		// WorklistReservationItem supplies.
		return WorklistOrderUtils.canUnreserve((WorklistOrder) item.getUnderlyingObject());
	}

	public boolean canReserve(ReservationItem item) {
		return WorklistOrderUtils.canReserve((WorklistOrder) item.getUnderlyingObject(), mOrderStateTracker);
	}

}

/*
 * Wraps a subclass's reserve step with a reservability check, a timing trace and an image
 * prefetch. execute takes the order from the reservation item and checks it with
 * WorklistOrderUtils.canReserve against the local state tracker. Only then does it call reserve
 * and prefetch images for that order's workflow item.
 */
package com.syrobex.rwl.todo.table.actions;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationCall;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.ImagePrefetchProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;

public abstract class AbstractReservationCall implements ReservationCall {

	private final LocalOrderStateTracker mTracker;
	private final ImagePrefetchProvider mImagePrefetchProvider;

	public AbstractReservationCall(LocalOrderStateTracker tracker, ImagePrefetchProvider imagePrefetchProvider) {
		mTracker = tracker;
		mImagePrefetchProvider = imagePrefetchProvider;
	}

	public abstract void reserve(ReservationItem reservationItem, ReservationUser worklistUser) throws ServiceException;

	@Override
	public void execute(ReservationItem reservationItem, ReservationUser worklistUser)
			throws ServiceException {
		Object underlyingObject = reservationItem.getUnderlyingObject();
		// The item's underlying object must be a WorklistOrder; anything else fails with
		// ClassCastException here.
		WorklistOrder order = (WorklistOrder) underlyingObject;
		// When the order cannot be reserved, execute returns silently without calling reserve or
		// prefetching.
		if (WorklistOrderUtils.canReserve(order, mTracker)) {
			DebugUtilities.printTrace("Reserving order accession number: "
					+ order.getAccessionNumber());
			long nanosecondsAtStart = System.currentTimeMillis();
			WorkflowItemId workflowItemId =
					com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(order);

			// If reserve throws ServiceException, it propagates out of execute, so neither the
			// timing trace nor the prefetch runs.
			reserve(reservationItem, worklistUser);

			DebugUtilities.printTrace(
					">> Reserving order took: "
							+ (System.currentTimeMillis() - nanosecondsAtStart) + " ms");
			mImagePrefetchProvider.prefetch(workflowItemId);
		}
	}
}

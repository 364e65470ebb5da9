/*
 * Exposes a list of WorklistOrder as ReservationItem objects for the reservation GUI, wrapping
 * each one in a WorklistReservationItem.
 */
package com.syrobex.rwl.todo.table.actions;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;

import java.util.List;

public class WorklistOrderReservationItemConverter implements ReservationItemConverter {
	public List convert(List toConvert) {
		// Lists.transform returns a lazy view, so a new wrapper is made on each element access and
		// changes to the source list show through. A non-WorklistOrder element fails only when it
		// is read.
		return Lists.transform(toConvert, new Function<WorklistOrder, ReservationItem>() {
			public ReservationItem apply(WorklistOrder from) {
				return new WorklistReservationItem(from);
			}
		});
	}
}

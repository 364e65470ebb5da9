/*
 * Wraps each worklist item in a TranscriptionistWorklistReservationItem so the list can be handed
 * to reservation code.
 */
package com.syrobex.twl.table;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;
import com.syrobex.twl.table.actions.TranscriptionistWorklistReservationItem;

import java.util.List;

public class TranscriptionReservationItemConverter implements ReservationItemConverter {

	@Override
	public List convert(List itemList) {
		// Guava's Lists.transform returns a lazy view: each access creates a new wrapper, changes
		// to itemList show through, and an element that is not a TranscriptionistWorklistItem
		// fails with ClassCastException only when it is read.
		return Lists.transform(itemList, new Function<TranscriptionistWorklistItem, ReservationItem>() {
			@Override
			public ReservationItem apply(TranscriptionistWorklistItem worklistItem) {
				return new TranscriptionistWorklistReservationItem(worklistItem);
			}
		});
	}
}

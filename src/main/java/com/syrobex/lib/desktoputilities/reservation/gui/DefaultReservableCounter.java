/*
 * Counts how many items in a list can be unreserved and how many can be reserved, asking the given
 * ReservationAvailability about each item. The totals come back in an immutable anonymous
 * ReservableCount.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import java.util.List;

public class DefaultReservableCounter implements ReservableCounter {

	private final ReservationAvailability mReservationAvailability;

	public DefaultReservableCounter(ReservationAvailability reservationAvailability) {
		mReservationAvailability = reservationAvailability;
	}

	@Override
	public ReservableCount count(List reservationItems) {
		int unreservableCount = 0;
		int reservableCount = 0;

		for (Object obj : reservationItems) {
			ReservationItem item = (ReservationItem)obj;
			// The two checks are independent, so one item may add to both counts or to neither,
			// and the counts need not add up to the list size. Example: three items where two can
			// be unreserved and one can be reserved give 2 and 1.
			if (mReservationAvailability.canUnreserve(item)) {
				unreservableCount++;
			}
			if (mReservationAvailability.canReserve(item)) {
				reservableCount++;
			}
		}

		// The totals are copied into final locals so the anonymous class can capture them. An
		// empty list gives 0 and 0.
		final int unreservableTotal = unreservableCount;
		final int reservableTotal = reservableCount;
		return new ReservableCount() {

			private final int mUnreservableCount = unreservableTotal;
			private final int mReservableCount = reservableTotal;

			@Override
			public int getUnreservableCount() {
				return mUnreservableCount;
			}
			@Override
			public int getReservableCount() {
				return mReservableCount;
			}
		};
	}
}

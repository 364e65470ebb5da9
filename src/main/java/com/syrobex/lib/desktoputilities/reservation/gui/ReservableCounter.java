package com.syrobex.lib.desktoputilities.reservation.gui;

import java.util.List;

/**
 * Tool to look at a collections of {@link ReservationItem}'s to determine how many can be unreserved
 * and how many can be reserved
 */
public interface ReservableCounter {

	/**
	 * Inner class to hold the result of a count operation.
	 * 
	 * @see ReservableCounter
	 */
	public interface ReservableCount {
		/**
		 * Number of items for which canUnreserve returned true.
		 */
		int getUnreservableCount();
		/**
		 * Number of items for which canReserve returned true.
		 */
		int getReservableCount();
	}

	/**
	 * Examine reservationItems and determine if they can be reserved or unreserved.
	 *
	 * @param reservationItems A {@link List} reservation items to examine
	 * @return A {@link ReservableCount} which returns how many of the reservation items can be reserved and how many can be unreserved
	 * 
	 * @see ReservableCount
	 */
	ReservableCount count(List reservationItems);
}

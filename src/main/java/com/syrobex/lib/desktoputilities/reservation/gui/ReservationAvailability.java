package com.syrobex.lib.desktoputilities.reservation.gui;

/**
 * Checks to see if reservation operations are available for the given {@link ReservationItem} at this time.
 */

public interface ReservationAvailability {

	/**
	 * Returns whether the item can be unreserved.
	 *
	 * @return <code>true</code> if the item can be unreserved, <code>false</code> if it cannot be unreserved.
	 */
	boolean canUnreserve(ReservationItem item);

	/**
	 * Returns whether the item can be reserved.
	 *
	 * @return <code>true</code> if the item can be reserved, <code>false</code> if it cannot be reserved.
	 */
	boolean canReserve(ReservationItem item);
}

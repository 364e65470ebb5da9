package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;

/**
 * Called when a user is chosen in the table, for example by double click; the dialog treats this
 * like pressing Reserve.
 */
public interface ReservationChooserListener {

	/**
	 * Event sent when a user is selected on the reserve for another user dialog.
	 * @param reservationUser
	 */
	void userActivated(final ReservationUser reservationUser);
}

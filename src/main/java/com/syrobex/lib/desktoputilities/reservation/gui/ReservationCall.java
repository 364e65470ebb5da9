package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Interface for calling methods to syncronously reserve and unreserve.
 */
public interface ReservationCall {

	/**
	 * Synchronously make a reservation call for the given item and reserveForThisUser.
	 *
	 * @param item The reservation item to reserve
	 * @param reserveForThisUser The user to reserve for. If not supported by the PACS, the currently logged in user will be reserved.
	 * @throws ServiceException
	 */
	void execute(ReservationItem item, ReservationUser reserveForThisUser) throws ServiceException;
}

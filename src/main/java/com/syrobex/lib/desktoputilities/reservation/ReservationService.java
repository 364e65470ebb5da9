package com.syrobex.lib.desktoputilities.reservation;

import java.util.List;

/**
 * Source of the users a reservation can be made for. Callers ask isReserveForOthersAvailable()
 * before retrieveReservationUsers().
 */
public interface ReservationService {

	/**
	 * Returns whether the the PACS supports the reserve-for-another-user capability of reservation.
	 *
	 * @return <code>true</code> if the reserve-for-another-user is supported, <code>false</code> if it is
	 * not.
	 */
	boolean isReserveForOthersAvailable();

	/**
	 * Returns the list of {@link ReservationUser} which can be used by the
	 * reserve-for-another-user capability of the reservation system.
	 * @return the list of {@link ReservationUser}
	 * @throws ReservationServiceException
	 */
	List retrieveReservationUsers() throws ReservationServiceException;
}

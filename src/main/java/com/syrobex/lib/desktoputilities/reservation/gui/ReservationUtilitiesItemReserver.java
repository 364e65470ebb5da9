/*
 * Reservation operations on a ReservationItem: reserve it, reserve it for a given ReservationUser,
 * or release it; each may fail with a ServiceException.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface ReservationUtilitiesItemReserver {

    public void reserve(ReservationItem reservationItem) throws ServiceException;

    public void reserveFor(ReservationItem reservationItem, ReservationUser reservationUser) throws ServiceException;

    public void unreserve(ReservationItem reservationItem) throws ServiceException;
}

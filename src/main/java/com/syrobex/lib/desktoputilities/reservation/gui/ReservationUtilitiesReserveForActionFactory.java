/*
 * Builds the Swing Action that goes with a given ReservationUser.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;

import javax.swing.Action;

public interface ReservationUtilitiesReserveForActionFactory {
    Action build(ReservationUser reservationUser);
}

/*
 * Gives a reservation user's login name as the column's sortable value. A row that is not a
 * ReservationUser throws ClassCastException.
 */
package com.syrobex.lib.desktoputilities.util.extractors;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

/**
 * The login name of a reservation user.
 */
public class UserNameExtractor implements ComparableExtractor {
    public Comparable extractValue(Object row) {
        return ((ReservationUser) row).getUsername();
    }
}
